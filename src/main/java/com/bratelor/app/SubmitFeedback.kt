/*
 * Forwards a rating and optional reason for one reading to ApiClient.submitFeedback, returning its
 * result.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient

internal fun submitFeedback(token: String, readingId: Long, rating: Int, reason: String?) =
    ApiClient.submitFeedback(token, readingId, rating, reason)
