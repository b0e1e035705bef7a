/*
 * Immutable record whose four needs flags default to false, so each input requirement must be set
 * explicitly.
 */
package com.bratelor.app.data

data class FortuneType(
    val key: String,
    val label: String,
    val tagline: String,
    val cost: Int,
    val imageRes: Int,
    val questionHint: String,
    val needsImage: Boolean = false,
    val needsQuestion: Boolean = false,
    val needsBirthDate: Boolean = false,
    val needsPartner: Boolean = false,
)
