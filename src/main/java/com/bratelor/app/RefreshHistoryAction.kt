/*
 * A callback that asks the view model to refresh the history.
 */
package com.bratelor.app

internal class RefreshHistoryAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshHistory()
    }
}
