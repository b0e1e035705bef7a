package com.bratelor.app.data

/** Yorumlanmış bir fal. */
data class ReadingDetail(
    val id: Long,
    val type: String,
    val typeLabel: String,
    val question: String?,
    val result: FortuneResult?,
    val createdAt: String,
)
