// Stand-in for MediaPipe's on-device hand landmarker (not served by any registry here): only the members PalmLiveDetector calls; it finds no hand.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

/** Image handed to a task; here it only wraps the bitmap. */
class MPImage internal constructor(internal val bitmap: Bitmap)
