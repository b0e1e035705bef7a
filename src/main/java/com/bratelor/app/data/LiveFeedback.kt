/*
 * Holds one live detection result: confidence, status and guidance texts, features, and a list of
 * checks; ready defaults to false.
 */
package com.bratelor.app.data

data class LiveFeedback(
    val detected: Boolean,
    val valid: Boolean,
    val confidence: Double,
    val status: String,
    val guidance: String,
    val insight: String?,
    val features: List<String>,
    val ready: Boolean = false,
    val checks: List<LiveCheck> = emptyList(),
)
