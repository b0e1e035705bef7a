/*
 * Callback that stores each received date string in the shared partner birth Compose state.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PartnerBirthChangeHandler(
    private val partnerBirth: MutableState<String>
) : (String) -> Unit {
    override fun invoke(date: String) {
        partnerBirth.value = date
    }
}
