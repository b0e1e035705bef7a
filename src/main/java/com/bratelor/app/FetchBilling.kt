/*
 * Passes the session token to ApiClient.billing and returns its result unchanged.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient

internal fun fetchBilling(token: String) = ApiClient.billing(token)
