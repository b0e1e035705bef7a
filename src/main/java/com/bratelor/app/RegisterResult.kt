/*
 * Registers through ApiClient, trimming name and email while passing the password and optional
 * birth date unchanged.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient

internal fun registerResult(name: String, email: String, password: String, birthDate: String?) =
    ApiClient.register(name.trim(), email.trim(), password, birthDate)
