/*
 * Hides the report dialog, then passes the key fixed at construction to onReport, so the dialog
 * flag is cleared before the callback runs.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

private class ResultScreenReport(
    private val onReport: (String) -> Unit,
    private val key: String,
    private val showReportDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showReportDialog.value = false
        onReport(key)
    }
}
