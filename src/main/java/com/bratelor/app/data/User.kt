/*
 * Holds the signed-in user and derives display strings from name and tier.
 */
package com.bratelor.app.data

import java.util.Locale

/** Oturumdaki kullanıcı. */
data class User(
    val id: Int,
    val name: String,
    val email: String,
    val credits: Int,
    val tier: String,
    val zodiac: String?,
    val birthDate: String?,
    val streak: Int = 0,
    val lastRitualAt: String? = null,
) {
    val firstName: String get() = name.trim().split(" ").firstOrNull().orEmpty().ifBlank { "Misafir" }

    /**
     * Takes up to two words, uppercased with Turkish rules: "ilker can" gives "İC", and a blank
     * name gives "FD".
     */
    val initials: String
        get() = name.trim().split(" ").filter { it.isNotBlank() }.take(2)
            .joinToString("") { it.take(1).uppercase(Locale("tr", "TR")) }
            .ifBlank { "FD" }

    /**
     * Any other tier value gets the base label.
     */
    val tierLabel: String
        get() = when (tier) {
            "mistik" -> "Mistik Üye"
            "kozmik" -> "Kozmik Üye"
            else -> "Keşif Üyesi"
        }
}
