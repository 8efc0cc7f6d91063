/*
 * Key function that ignores its item and always returns null.
 */
package com.drarofen.app

private object NullItemKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
