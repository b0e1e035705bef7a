/*
 * Returns the ReadingDetail that ApiClient.getReading gives for this token and reading id.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient
import com.bratelor.app.data.ReadingDetail

internal fun fetchReading(token: String, id: Long): ReadingDetail =
    ApiClient.getReading(token, id)
