/*
 * Handles the result of saving one photo to a file during the step-by-step capture flow. On
 * success it resets the capture state and reports the file's Uri with the current step's label. It
 * then either finishes after the last step or moves on to the next step. On error it clears only
 * the capturing flag and shows the message, so stepIndex stays on the same step.
 */
package com.bratelor.app.ui.screens

import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.bratelor.app.data.LiveFeedback
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

internal class TakeShotCallback(
    private val lastFrameValid: AtomicBoolean,
    private val onCaptured: (Uri, String) -> Unit,
    private val file: File,
    private val steps: List<LiveStep>,
    private val onFinish: () -> Unit,
    private val capturing: MutableState<Boolean>,
    private val countdown: MutableIntState,
    private val feedback: MutableState<LiveFeedback?>,
    private val stepIndex: MutableIntState,
    private val cameraError: MutableState<String?>,
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        capturing.value = false
        countdown.value = 0
        feedback.value = null
        lastFrameValid.set(false)
        val uri = Uri.fromFile(file)
        // The label is read before stepIndex moves forward, so it belongs to the photo that was
        // just saved.
        onCaptured(uri, steps[stepIndex.value].label)
        // With three steps, index 2 calls onFinish, and indices 0 and 1 move forward by one.
        if (stepIndex.value >= steps.lastIndex) {
            onFinish()
        } else {
            stepIndex.value += 1
        }
    }

    override fun onError(exception: ImageCaptureException) {
        capturing.value = false
        cameraError.value = "Çekim başarısız: ${exception.message}"
    }
}
