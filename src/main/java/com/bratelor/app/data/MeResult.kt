package com.bratelor.app.data

/* ---- auth + profile ---- */

data class MeResult(val user: User, val readings: List<ReadingSummary>)
