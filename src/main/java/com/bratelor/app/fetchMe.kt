package com.bratelor.app

import com.bratelor.app.data.ApiClient
import com.bratelor.app.data.MeResult

/**
 * Plain delegation. Exceptions from ApiClient.me reach the caller uncaught.
 * Runs on the caller's thread; the result type comes from ApiClient.me.
 */
fun fetchMe(session: String): MeResult = ApiClient.me(session)
