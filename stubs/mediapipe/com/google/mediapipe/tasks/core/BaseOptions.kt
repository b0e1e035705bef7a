// Stand-in for MediaPipe's on-device hand landmarker (not served by any registry here): only the members PalmLiveDetector calls; it finds no hand.
package com.google.mediapipe.tasks.core

/** Model options; no model is loaded, so the asset path is not kept. */
class BaseOptions private constructor() {
    class Builder internal constructor() {
        fun setModelAssetPath(path: String): Builder = this
        fun build(): BaseOptions = BaseOptions()
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
