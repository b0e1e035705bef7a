/*
 * Holds one frame's label, its image string and a ready-made preview bitmap.
 */
package com.bratelor.app

import androidx.compose.ui.graphics.ImageBitmap

data class FrameDraft(
    val label: String,
    val image: String,
    val preview: ImageBitmap,
)
