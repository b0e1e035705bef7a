/*
 * Handler that only sets showPasswordDialog to false, and no password change is sent.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenHidePasswordDialog(
    private val showPasswordDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showPasswordDialog.value = false }
}
