/*
 * Clears confirmLogout to hide the confirmation, then calls onLogout, so the flag is already false
 * while onLogout runs.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenConfirmLogout(
    private val onLogout: () -> Unit,
    private val confirmLogout: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmLogout.value = false
        onLogout()
    }
}
