/*
 * Opens the packages web page with openUrl. It then clears the view model's insufficient-credits
 * state and error, the same two calls ClearCreditsAction makes.
 */
package com.bratelor.app

import android.content.Context
import com.bratelor.app.ui.components.openUrl

internal class OpenPackagesAction(
    private val context: Context,
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        openUrl(context, "https://www.app-site.example/#paketler")
        viewModel.clearInsufficientCredits()
        viewModel.clearError()
    }
}
