/*
 * Checks the pure helpers of the data package: reading dates in Turkey time, birth dates and file
 * sizes, each fortune type's input flags, and the User name helpers.
 */
package com.bratelor.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bratelor.app.data.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ModelsTest {
    @Test
    fun readingDateInTurkeyTime() {
        // 21:30 UTC is 00:30 the next day at UTC+3, giving 1 Ocak 2026. In the second case 10:05
        // becomes 13:05 and seconds are dropped.
        assertEquals("1 Ocak 2026", formatReadingDate("2025-12-31T21:30:00.000Z"))
        assertEquals("12 Mart 2026 · 13:05", formatReadingDate("2026-03-12T10:05:59Z", withTime = true))
        assertEquals("bilinmiyor", formatReadingDate("bilinmiyor-tarih"))
        assertEquals("", formatReadingDate(" "))
    }

    @Test
    fun birthDateAndSizeLabels() {
        assertEquals("5 Mart 1990", formatBirthDate("1990-03-05"))
        // Month 13 is not a valid date, so the input comes back unchanged.
        assertEquals("1990-13-05", formatBirthDate("1990-13-05"))
        assertEquals("—", formatBirthDate(null))
        assertEquals("", formatSize(0))
        // 1023 bytes rounds down to 0 KB. 1572864 is 1.5 × 1048576 and shows as 1.5 MB. Zero gives
        // an empty label.
        assertEquals("0 KB", formatSize(1023))
        assertEquals("1.5 MB", formatSize(1572864))
    }

    @Test
    fun typeFlagsByKey() {
        val flags = listOf("coffee", "tarot", "astrology", "palm", "dream", "love").map {
            // Each type becomes four digits in the order image, birth date, question, partner. For
            // example, love is "0101".
            fortuneTypeByKey(it)!!.run { listOf(needsImage, needsBirthDate, needsQuestion, needsPartner) }
                .joinToString("") { f -> if (f) "1" else "0" }
        }
        assertEquals(listOf("1000", "0000", "0100", "1000", "0010", "0101"), flags)
        assertNull(fortuneTypeByKey("kahve"))
    }

    @Test
    fun initialsAndFirstName() {
        fun user(name: String) = User(1, name, "", 0, "free", null, null)
        // Initials come from the first two words only, upper-cased under Turkish rules, so i
        // becomes İ and ı becomes I. Extra spaces are ignored.
        assertEquals("İI", user(" ilknur  ışık can").initials)
        assertEquals("ilknur", user(" ilknur ışık").firstName)
        // A blank name falls back to "Misafir".
        assertEquals("Misafir", user("  ").firstName)
    }
}
