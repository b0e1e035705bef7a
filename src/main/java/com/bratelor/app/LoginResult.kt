/*
 * Forwards a login to ApiClient, trimming the email and leaving the password as typed.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient

internal fun loginResult(email: String, password: String) =
    ApiClient.login(email.trim(), password)
