/*
 * Extracts up to five video frames, fewer when slots is smaller, and returns an empty list on
 * failure.
 */
package com.bratelor.app

import android.net.Uri

suspend fun extractVideoFramesOrEmpty(
    model: MainViewModel,
    uri: Uri,
    slots: Int
): List<FrameDraft> = runCatching {
    model.extractVideoFrames(uri, minOf(5, slots))
}.getOrDefault(emptyList())
