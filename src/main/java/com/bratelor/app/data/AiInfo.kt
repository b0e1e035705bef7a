/*
 * Immutable record; its last three fields default to null, zero and false when omitted.
 */
package com.bratelor.app.data

data class AiInfo(
    val provider: String,
    val model: String,
    val confidence: Double?,
    val fallback: Boolean,
    val imageCount: Int,
    val intentLabel: String? = null,
    val sectionCount: Int = 0,
    val deepReasoning: Boolean = false,
)
