/*
 * Handler that sets confirmLogout to false and does nothing else, so no logout happens.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenHideLogoutDialog(
    private val confirmLogout: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { confirmLogout.value = false }
}
