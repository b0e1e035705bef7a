// Stand-in for MediaPipe's on-device hand landmarker (not served by any registry here): only the members PalmLiveDetector calls; it finds no hand.
package com.google.mediapipe.tasks.components.containers

/** A scored class, e.g. handedness. */
class Category private constructor(private val score: Float) {
    fun score(): Float = score

    companion object {
        @JvmStatic
        fun create(score: Float): Category = Category(score)
    }
}
