/*
 * A callback that passes the entered password to the view model's account deletion.
 */
package com.bratelor.app

internal class DeleteAccountRef(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.deleteAccount(password)
    }
}
