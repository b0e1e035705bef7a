/*
 * Sends a reading request with its question, birth dates and media frames to ApiClient and returns
 * its Int and ReadingDetail pair unchanged.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient
import com.bratelor.app.data.MediaFrame
import com.bratelor.app.data.ReadingDetail

/**
 * Either birth date may be null and is passed on as given.
 */
fun requestReading(
    session: String,
    readingType: String,
    question: String,
    birthDate: String?,
    partnerBirthDate: String?,
    frames: List<MediaFrame>
): Pair<Int, ReadingDetail> = ApiClient.createReading(
    session, readingType, question, birthDate, partnerBirthDate, frames
)
