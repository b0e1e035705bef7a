/*
 * Defines the six fortune categories with lookup by key, and formats dates and byte sizes for
 * display with Turkish month names. The date helpers turn a time into Europe/Istanbul time through
 * Calendar, then index the private trMonths array with Calendar's zero-based month. Input that
 * can't be parsed falls back to the raw string or its first ten characters, not to an error.
 */
package com.bratelor.app.data

import com.bratelor.app.R

/* ---- fortune category definitions ---- */

val fortuneTypes = listOf(
    FortuneType("coffee", "Kahve Falı", "Fincanındaki izler", 3, R.drawable.coffee,
        "Aklında kalan bir soru varsa buraya yaz…", needsImage = true),
    FortuneType("tarot", "Tarot", "Üç kartın hikâyesi", 4, R.drawable.tarot,
        "Kartlara sormak istediğin soru…"),
    FortuneType("astrology", "Doğum Haritası", "Gökyüzü haritan", 5, R.drawable.astrology,
        "Haritanda özellikle neyi merak ediyorsun?", needsBirthDate = true),
    FortuneType("palm", "El Falı", "Avucundaki çizgiler", 4, R.drawable.palm,
        "Avucunla ilgili merak ettiğin bir konu…", needsImage = true),
    FortuneType("dream", "Rüya Tabiri", "Bilinçaltının dili", 3, R.drawable.dream,
        "Rüyanı en az birkaç cümleyle anlat…", needsQuestion = true),
    FortuneType("love", "Aşk Uyumu", "İki haritanın dansı", 5, R.drawable.love,
        "İlişkinizle ilgili merak ettiğin bir şey…", needsBirthDate = true, needsPartner = true),
)

/**
 * Gives null for a null key or any key not in fortuneTypes; if keys repeat, find returns the first
 * match.
 */
fun fortuneTypeByKey(key: String?): FortuneType? = fortuneTypes.find { it.key == key }

/** Format a UTC reading timestamp as a Turkey-time date, e.g. "12 Mart 2026". */
fun formatReadingDate(raw: String?, withTime: Boolean = false): String {
    // Null or blank input gives an empty string, unlike the "—" that formatBirthDate returns.
    if (raw.isNullOrBlank()) return ""
    // "2026-03-12T21:30:00.000Z" becomes "2026-03-12 21:30:00", which drops the fraction and zone
    // so the pattern matches; the text is always read as UTC, whatever offset it carried.
    val iso = raw.replace('T', ' ').take(19)
    return try {
        val src = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
        // Any parse failure, here or in the catch below, returns the first ten characters,
        // normally the yyyy-MM-dd part.
        val d = src.parse(iso) ?: return raw.take(10)
        // Late-evening UTC times can already be the next calendar day in Istanbul, so the shown
        // date may differ from the raw one.
        val tr = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Europe/Istanbul"))
            .apply { time = d }
        val base = "${tr.get(java.util.Calendar.DATE)} ${trMonths[tr.get(java.util.Calendar.MONTH)]} ${tr.get(java.util.Calendar.YEAR)}"
        // The optional time suffix is zero-padded 24-hour time, e.g. " · 00:30".
        if (withTime) base + String.format(java.util.Locale.US, " · %02d:%02d",
            tr.get(java.util.Calendar.HOUR_OF_DAY), tr.get(java.util.Calendar.MINUTE))
        else base
    } catch (e: Exception) { raw.take(10) }
}

/** Birth date "1990-03-15" → "15 Mart 1990". */
fun formatBirthDate(raw: String?): String {
    if (raw.isNullOrBlank()) return "—"
    val p = raw.split("-")
    // Any string without exactly three dash-separated parts is returned unchanged.
    if (p.size != 3) return raw
    // Month "03" becomes index 2, "Mart"; a non-numeric month or one outside 1 to 12 returns the
    // raw string.
    val m = p[1].toIntOrNull()?.let { it - 1 }?.takeIf { it in 0..11 } ?: return raw
    // toIntOrNull drops a leading zero from the day ("05" gives "5") but keeps a non-numeric day
    // as written; the year is not checked.
    return "${p[2].toIntOrNull() ?: p[2]} ${trMonths[m]} ${p[0]}"
}

/** Bytes → "KB"/"MB" label. */
fun formatSize(bytes: Long): String = when {
    // Zero or negative sizes show as an empty label.
    bytes <= 0L -> ""
    // 1,572,864 bytes gives "1.5 MB"; below one MiB, integer division floors to whole KB, so 1536
    // gives "1 KB" and 500 gives "0 KB".
    bytes / (1024.0 * 1024.0) >= 1.0 -> String.format(java.util.Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0))
    else -> "${bytes / 1024} KB"
}

/** Today's date in Turkey time, e.g. "12 Mart 2026". */
fun todayLabel(): String {
    // Reads the device's current time and converts it to Istanbul time.
    val tr = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Europe/Istanbul"))
    return "${tr.get(java.util.Calendar.DATE)} ${trMonths[tr.get(java.util.Calendar.MONTH)]} ${tr.get(java.util.Calendar.YEAR)}"
}

/** Turkish month names, January first. */
private val trMonths = arrayOf(
    "Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran",
    "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık",
)
