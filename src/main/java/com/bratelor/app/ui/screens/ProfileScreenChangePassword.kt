/*
 * Closes the change-password dialog, then passes the current and new password texts, read from
 * their states at call time, to onChangePassword.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenChangePassword(
    private val onChangePassword: (String, String) -> Unit,
    private val showPasswordDialog: MutableState<Boolean>,
    private val current: MutableState<String>,
    private val newPassword: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showPasswordDialog.value = false
        onChangePassword(current.value, newPassword.value)
    }
}
