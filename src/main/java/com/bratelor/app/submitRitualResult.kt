/*
 * Submits the session's ritual through ApiClient and returns its RitualResult unchanged.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient
import com.bratelor.app.data.RitualResult

fun submitRitualResult(session: String): RitualResult =
    ApiClient.submitRitual(session)
