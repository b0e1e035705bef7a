/*
 * Text-change handler that stores each incoming text in current, replacing its previous value.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenSetCurrent(
    private val current: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) { current.value = text }
}
