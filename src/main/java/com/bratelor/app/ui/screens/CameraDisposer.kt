/*
 * Frees camera resources when the owning DisposableEffect leaves composition: it clears the held
 * ImageCapture, unbinds the provider if one was obtained, and shuts down the analysis executor.
 */
package com.bratelor.app.ui.screens

import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference

internal class CameraDisposer(
    private val analysisExecutor: ExecutorService,
    private val imageCapture: MutableState<ImageCapture?>,
    private val provider: AtomicReference<ProcessCameraProvider?>,
) : DisposableEffectResult {
    override fun dispose() {
        imageCapture.value = null
        // runCatching stops an unbind failure from skipping the executor shutdown that follows.
        runCatching { provider.get()?.unbindAll() }
        analysisExecutor.shutdown()
    }
}
