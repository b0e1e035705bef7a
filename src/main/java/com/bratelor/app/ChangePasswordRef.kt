/*
 * Forwards the old and new passwords, in that order, to the view model's password change.
 */
package com.bratelor.app

internal class ChangePasswordRef(private val viewModel: MainViewModel) : (String, String) -> Unit {
    override fun invoke(oldPassword: String, newPassword: String) {
        viewModel.changePassword(oldPassword, newPassword)
    }
}
