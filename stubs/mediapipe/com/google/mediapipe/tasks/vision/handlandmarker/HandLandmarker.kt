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

    /** No model is loaded, so only the result listener is kept; the other settings are accepted as given. */
    class HandLandmarkerOptions private constructor(val resultListener: ((HandLandmarkerResult, MPImage) -> Unit)?) {
        class Builder internal constructor() {
            private var resultListener: ((HandLandmarkerResult, MPImage) -> Unit)? = null

            fun setBaseOptions(value: BaseOptions): Builder = this
            fun setRunningMode(value: RunningMode): Builder = this
            fun setNumHands(value: Int): Builder = this
            fun setMinHandDetectionConfidence(value: Float): Builder = this
            fun setMinHandPresenceConfidence(value: Float): Builder = this
            fun setMinTrackingConfidence(value: Float): Builder = this
            fun setResultListener(listener: (HandLandmarkerResult, MPImage) -> Unit): Builder = apply { resultListener = listener }
            fun setErrorListener(listener: (RuntimeException) -> Unit): Builder = this

            fun build(): HandLandmarkerOptions = HandLandmarkerOptions(resultListener)
        }

        companion object {
            @JvmStatic
            fun builder(): Builder = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun createFromOptions(context: Context, options: HandLandmarkerOptions): HandLandmarker = HandLandmarker(options)
    }
}
