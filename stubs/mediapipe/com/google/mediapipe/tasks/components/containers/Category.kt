// Stand-in for MediaPipe's on-device hand landmarker (not served by any registry here): only the members PalmLiveDetector calls; it finds no hand.
package com.google.mediapipe.tasks.components.containers

/** A scored class, e.g. handedness "Left" / "Right". */
class Category private constructor(
    private val score: Float,
    private val index: Int,
    private val categoryName: String,
    private val displayName: String,
) {
    fun score(): Float = score
    fun categoryName(): String = categoryName

    companion object {
        @JvmStatic
        fun create(score: Float, index: Int, categoryName: String, displayName: String): Category =
            Category(score, index, categoryName, displayName)
    }
}
