package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores each edit of the current-password field in the shared state holder.
 */
private class ProfileScreenSetCurrent(
    private val current: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(p1: String) { current.value = p1 }
}
