// Stand-in for MediaPipe's on-device hand landmarker (not served by any registry here): only the members PalmLiveDetector calls; it finds no hand.
package com.google.mediapipe.tasks.vision.handlandmarker

import com.google.mediapipe.tasks.components.containers.Category
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark

/** Landmarks and handedness per detected hand; empty lists when no hand was found. */
class HandLandmarkerResult(
    private val landmarks: List<List<NormalizedLandmark>>,
    private val handedness: List<List<Category>>,
    private val timestampMs: Long,
) {
    fun landmarks(): List<List<NormalizedLandmark>> = landmarks
    fun handedness(): List<List<Category>> = handedness
    fun timestampMs(): Long = timestampMs
}
