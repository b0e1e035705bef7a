/*
 * Clears the insufficient-credits state first, then clears the view model's error.
 */
package com.bratelor.app

internal class ClearCreditsAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearInsufficientCredits()
        viewModel.clearError()
    }
}
