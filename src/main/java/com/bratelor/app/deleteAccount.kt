/*
 * Deletes the account through ApiClient using the password; exceptions reach the caller.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient

fun deleteAccount(session: String, password: String) {
    ApiClient.deleteAccount(session, password)
}
