/*
 * Reports one reading to ApiClient with a reason, and discards whatever the call returns.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient

internal fun reportReading(token: String, readingId: Long, reason: String) {
    ApiClient.reportReading(token, readingId, reason)
}
