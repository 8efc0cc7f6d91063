/*
 * Maps an index to its list item's key; a bad index throws.
 */
package com.drarofen.app

private class ItemKeyAt(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
