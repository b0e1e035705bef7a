package com.bratelor.app

import com.bratelor.app.data.ApiClient
import com.bratelor.app.data.LiveFeedback

// On failure, returns a feedback object carrying the error message instead of throwing.
suspend fun analyzeLive(
    session: String,
    readingType: String,
    dataUrl: String,
    model: MainViewModel
): LiveFeedback =
    runCatching { ApiClient.liveAnalyze(session, readingType, dataUrl) }
        .getOrElse {
            // Fallback when the call throws: both booleans false, 0.0, a fixed label,
            // model's messageOf text for the error, null and an empty list.
            LiveFeedback(
                false,
                false,
                0.0,
                "Analiz bağlantısı",
                with(model) { it.messageOf() }.orEmpty(),
                null,
                emptyList()
            )
        }
