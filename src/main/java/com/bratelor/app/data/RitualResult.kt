package com.bratelor.app.data

/** Seans sonucu — günlük seri. */
data class RitualResult(
    val streak: Int,
    val already: Boolean,
    val message: String,
)
