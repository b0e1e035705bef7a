/*
 * Text-change handler that writes each new text straight into the confirm state.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenSetConfirm(
    private val confirm: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) { confirm.value = text }
}
