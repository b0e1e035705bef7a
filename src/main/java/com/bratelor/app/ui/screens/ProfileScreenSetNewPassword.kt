/*
 * Stores every text it receives in newPassword, overwriting the earlier value.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenSetNewPassword(
    private val newPassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) { newPassword.value = text }
}
