/*
 * Maps an index to its list item's content type; a bad index throws.
 */
package com.drarofen.app

private class ItemContentTypeAt(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
