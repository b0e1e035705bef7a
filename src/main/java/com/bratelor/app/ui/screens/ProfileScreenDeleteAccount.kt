/*
 * Hides the delete dialog, then passes the password text as it stands at call time to
 * onDeleteAccount, so the dialog flag is already false when the callback runs.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenDeleteAccount(
    private val onDeleteAccount: (String) -> Unit,
    private val showDeleteDialog: MutableState<Boolean>,
    private val password: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
        onDeleteAccount(password.value)
    }
}
