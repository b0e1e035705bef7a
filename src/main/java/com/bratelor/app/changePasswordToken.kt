/*
 * Changes the session's password through ApiClient and returns its string; exceptions reach the
 * caller uncaught.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient

fun changePasswordToken(
    session: String,
    currentPassword: String,
    newPassword: String
): String = ApiClient.changePassword(session, currentPassword, newPassword)
