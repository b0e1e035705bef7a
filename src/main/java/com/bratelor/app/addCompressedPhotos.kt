/*
 * Compresses at most slots of the picked photos and appends each successful one to additions as a
 * numbered frame draft.
 */
package com.bratelor.app

import android.net.Uri

suspend fun addCompressedPhotos(
    uris: List<Uri>,
    slots: Int,
    additions: MutableList<FrameDraft>,
    start: Int,
    model: MainViewModel
) {
    uris.take(slots).forEach { uri ->
        compressUriOrNull(model, uri)?.let { (preview, dataUrl) ->
            additions += FrameDraft("Fotoğraf ${start + additions.size + 1}", dataUrl, preview)
        }
    }
}
