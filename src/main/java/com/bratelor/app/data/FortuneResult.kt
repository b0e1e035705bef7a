/*
 * Holds headline, intro, nullable score and sections; evidence defaults to empty, ai to null.
 */
package com.bratelor.app.data

data class FortuneResult(
    val headline: String,
    val intro: String,
    val score: Int?,
    val sections: List<FortuneSection>,
    val disclaimer: String,
    val evidence: List<String> = emptyList(),
    val ai: AiInfo? = null,
)
