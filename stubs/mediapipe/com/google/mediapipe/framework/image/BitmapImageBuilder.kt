// Stand-in for MediaPipe's on-device hand landmarker (not served by any registry here): only the members PalmLiveDetector calls; it finds no hand.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

class BitmapImageBuilder(private val bitmap: Bitmap) {
    fun build(): MPImage = MPImage(bitmap)
}
