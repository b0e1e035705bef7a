package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState
import com.bratelor.app.data.LiveFeedback
import java.util.concurrent.atomic.AtomicBoolean

internal suspend fun runFrameAnalysis(
    lastFrameValid: AtomicBoolean,
    analysisInFlight: AtomicBoolean,
    analyzeFrame: suspend (String) -> LiveFeedback?,
    encoded: String,
    feedback: MutableState<LiveFeedback?>,
) {
    // Analiz hatası kareyi atlar; sıradaki kare için bayrak yine de bırakılır.
    val fb = runCatching { analyzeFrame(encoded) }.getOrNull()
    if (fb != null) {
        feedback.value = fb
        // A failed analysis leaves both the previous feedback and the previous flag untouched.
        lastFrameValid.set(fb.valid)
    }
    // Always cleared: runCatching catches every Throwable, cancellation included, so the next
    // frame is never blocked.
    analysisInFlight.set(false)
}

/** Kabul edilen kare için geri bildirimi işler. */
internal suspend fun applyAccepted(
    result: LiveFeedback,
    lastFrameValid: AtomicBoolean,
    feedback: MutableState<LiveFeedback?>,
) {
    feedback.value = result
    // For accepted frames, the flag follows ready rather than valid.
    lastFrameValid.set(result.ready)
}
