/*
 * Handler that only sets showTopUpDialog to false and triggers no other action.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenHideTopUpDialog(
    private val showTopUpDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showTopUpDialog.value = false }
}
