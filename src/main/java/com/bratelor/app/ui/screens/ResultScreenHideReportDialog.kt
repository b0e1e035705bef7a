/*
 * Handler that only sets showReportDialog to false, so no report is sent.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ResultScreenHideReportDialog(
    private val showReportDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showReportDialog.value = false }
}
