/*
 * Immutable pair of a token string and a User, compared structurally.
 */
package com.bratelor.app.data

data class AuthResult(val token: String, val user: User)
