/*
 * Closes the palm detector when the effect is disposed; a null detector makes this do nothing.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.bratelor.app.vision.PalmLiveDetector

internal class PalmDetectorDisposer(
    private val detector: PalmLiveDetector?,
) : DisposableEffectResult {
    override fun dispose() {
        detector?.close()
    }
}
