/*
 * A callback that opens the reading with the given Long id through the view model.
 */
package com.bratelor.app

internal class OpenHistoryReadingRef(private val viewModel: MainViewModel) : (Long) -> Unit {
    override fun invoke(id: Long) {
        viewModel.openReading(id)
    }
}
