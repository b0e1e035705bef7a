// Stand-in for MediaPipe's on-device hand landmarker (not served by any registry here): only the members PalmLiveDetector calls; it finds no hand.
package com.google.mediapipe.tasks.vision.handlandmarker

import android.content.Context
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode

class HandLandmarker private constructor(private val options: HandLandmarkerOptions) {
    private var closed = false

    /** Reports an empty result for this timestamp at once, on the calling thread. */
    fun detectAsync(image: MPImage, timestampMs: Long) {
        check(!closed) { "HandLandmarker is closed" }
        options.resultListener?.invoke(HandLandmarkerResult(emptyList(), emptyList(), timestampMs), image)
    }

    fun close() {
        closed = true
    }

    class HandLandmarkerOptions private constructor(
        val baseOptions: BaseOptions?,
        val runningMode: RunningMode,
        val numHands: Int,
        val minHandDetectionConfidence: Float,
        val minHandPresenceConfidence: Float,
        val minTrackingConfidence: Float,
        val resultListener: ((HandLandmarkerResult, MPImage) -> Unit)?,
        val errorListener: ((RuntimeException) -> Unit)?,
    ) {
        class Builder internal constructor() {
            private var baseOptions: BaseOptions? = null
            private var runningMode = RunningMode.IMAGE
            private var numHands = 1
            private var minHandDetectionConfidence = 0.5f
            private var minHandPresenceConfidence = 0.5f
            private var minTrackingConfidence = 0.5f
            private var resultListener: ((HandLandmarkerResult, MPImage) -> Unit)? = null
            private var errorListener: ((RuntimeException) -> Unit)? = null

            fun setBaseOptions(value: BaseOptions): Builder = apply { baseOptions = value }
            fun setRunningMode(value: RunningMode): Builder = apply { runningMode = value }
            fun setNumHands(value: Int): Builder = apply { numHands = value }
            fun setMinHandDetectionConfidence(value: Float): Builder = apply { minHandDetectionConfidence = value }
            fun setMinHandPresenceConfidence(value: Float): Builder = apply { minHandPresenceConfidence = value }
            fun setMinTrackingConfidence(value: Float): Builder = apply { minTrackingConfidence = value }
            fun setResultListener(listener: (HandLandmarkerResult, MPImage) -> Unit): Builder = apply { resultListener = listener }
            fun setErrorListener(listener: (RuntimeException) -> Unit): Builder = apply { errorListener = listener }

            /** Live stream mode needs a result listener, as in the real task. */
            fun build(): HandLandmarkerOptions {
                require(runningMode != RunningMode.LIVE_STREAM || resultListener != null) {
                    "LIVE_STREAM mode needs a result listener"
                }
                return HandLandmarkerOptions(
                    baseOptions, runningMode, numHands, minHandDetectionConfidence,
                    minHandPresenceConfidence, minTrackingConfidence, resultListener, errorListener,
                )
            }
        }

        companion object {
            @JvmStatic
            fun builder(): Builder = Builder()
        }
    }

    companion object {
        /** No model is loaded; the context is unused. */
        @JvmStatic
        fun createFromOptions(context: Context, options: HandLandmarkerOptions): HandLandmarker =
            HandLandmarker(options)
    }
}
