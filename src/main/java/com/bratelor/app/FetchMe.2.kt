package com.bratelor.app

import com.bratelor.app.data.ApiClient

/**
 * Runs on the caller's thread; the result type comes from ApiClient.me.
 */
internal fun fetchMe(token: String) = ApiClient.me(token)
