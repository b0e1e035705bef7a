/*
 * Callback that writes each received date string into the shared birth-date Compose state.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

internal class BirthDateChangeHandler(
    private val birthDate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(date: String) {
        birthDate.value = date
    }
}
