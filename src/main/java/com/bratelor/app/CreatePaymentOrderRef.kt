/*
 * A callback that passes the chosen package id to the view model's payment-order creation.
 */
package com.bratelor.app

internal class CreatePaymentOrderRef(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(packageId: String) {
        viewModel.createPaymentOrder(packageId)
    }
}
