/*
 * Holds one named pass-or-fail check, with a key and display label.
 */
package com.bratelor.app.data

data class LiveCheck(
    val key: String,
    val label: String,
    val ok: Boolean,
)
