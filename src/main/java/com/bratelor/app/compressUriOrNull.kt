/*
 * Runs model.compressUri and turns any thrown failure into null, so callers can skip that image.
 */
package com.bratelor.app

import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap

suspend fun compressUriOrNull(
    model: MainViewModel,
    uri: Uri
): Pair<ImageBitmap, String>? = runCatching {
    model.compressUri(uri)
}.getOrNull()
