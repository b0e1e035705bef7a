/*
 * Builds the key for a list position by passing its index and its item to key.
 */
package com.bratelor.app.ui.screens

class FrameStripKeyFunction(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
