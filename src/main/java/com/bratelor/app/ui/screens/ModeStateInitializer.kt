/*
 * Supplies a fresh Compose state that starts in the "photo" mode, and each call makes a separate
 * state.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ModeStateInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf(value = "photo")
    }
}
