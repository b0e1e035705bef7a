/*
 * Wraps one label string and exposes content, a RowScope composable lambda built once per
 * instance, so the same lambda object is reused each time that label is drawn.
 */
package com.bratelor.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bratelor.app.ui.theme.Gold

private class ResultScreenLabelButton(
    private val label: String,
) {
    // Button content: the label in gold, label-medium style
    val content: @Composable RowScope.() -> Unit = {
        Text(label, color = Gold, style = MaterialTheme.typography.labelMedium)
    }
}
