package com.bratelor.app.ui.screens

class FrameStripContentTypeFunction(
    private val items: List<Any>
) : (Int) -> Any? {
    // Items carry no content type; the lookup still checks the index.
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here instead of quietly returning null.
        items[index]
        return null
    }
}
