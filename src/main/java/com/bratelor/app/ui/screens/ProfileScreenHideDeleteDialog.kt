/*
 * Click handler that only sets showDeleteDialog to false, closing the dialog without any other
 * action.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ProfileScreenHideDeleteDialog(
    private val showDeleteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showDeleteDialog.value = false }
}
