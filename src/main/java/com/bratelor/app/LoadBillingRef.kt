/*
 * A callback that asks the view model to load billing data.
 */
package com.bratelor.app

internal class LoadBillingRef(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadBilling()
    }
}
