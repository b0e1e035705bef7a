/*
 * Writes each received text into the password state, replacing what was there.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenSetPassword(
    private val password: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) { password.value = text }
}
