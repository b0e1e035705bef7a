/*
 * Creates a new partner birth Compose state on each call, and that state starts as an empty
 * string.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PartnerBirthStateInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf(value = "")
    }
}
