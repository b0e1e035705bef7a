/*
 * A callback that logs out by delegating directly to the view model.
 */
package com.bratelor.app

internal class LogoutRef(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.logout()
}
