// Stand-in for MediaPipe's on-device hand landmarker (not served by any registry here): only the members PalmLiveDetector calls; it finds no hand.
package com.google.mediapipe.tasks.components.containers

/** A landmark in image coordinates scaled to 0..1. */
class NormalizedLandmark private constructor(private val x: Float, private val y: Float) {
    fun x(): Float = x
    fun y(): Float = y

    companion object {
        @JvmStatic
        fun create(x: Float, y: Float): NormalizedLandmark = NormalizedLandmark(x, y)
    }
}
