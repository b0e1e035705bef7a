/*
 * Handles a fortune type choice in a fixed order. It first clears the view model's error and
 * frames, and only then writes the new type into the shared Compose state.
 */
package com.bratelor.app

import androidx.compose.runtime.MutableState
import com.bratelor.app.data.FortuneType

private class FortuneTypeSelected(
    private val viewModel: MainViewModel,
    private val selectedType: MutableState<FortuneType>,
) : (FortuneType) -> Unit {
    override fun invoke(type: FortuneType) {
        viewModel.clearError()
        viewModel.clearFrames()
        selectedType.value = type
    }
}
