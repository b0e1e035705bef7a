/*
 * Creates a new question text Compose state on each call, and that state starts as an empty
 * string.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object QuestionStateInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf(value = "")
    }
}
