package com.bratelor.app.data

/** Geçmiş listesindeki tek satır. */
data class ReadingSummary(
    val id: Long,
    val type: String,
    val typeLabel: String,
    val question: String?,
    val createdAt: String,
    val creditsSpent: Int,
    val status: String,
)
