/*
 * Copies each text it is given into repeat, overwriting the old value.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenSetRepeat(
    private val repeat: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) { repeat.value = text }
}
