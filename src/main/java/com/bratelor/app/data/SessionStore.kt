/*
 * Keeps the session token, the signed-in user and cached readings as JSON strings in one private
 * preferences file, with ApiClient doing the conversion both ways.
 */
package com.bratelor.app.data

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONObject

/** Oturum: jetonu ve kullanıcı bilgisini saklar. */
class SessionStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("fal_session", Context.MODE_PRIVATE)

    /**
     * A stored blank token counts as no session.
     */
    fun token(): String? = prefs.getString("token", null)?.takeIf { it.isNotBlank() }

    fun cacheUser(): User? {
        val raw = prefs.getString("user", null) ?: return null
        // Corrupt stored JSON gives null instead of throwing.
        return runCatching { ApiClient.parseUser(JSONObject(raw)) }.getOrNull()
    }

    fun save(token: String, user: User) {
        prefs.edit()
            .putString("token", token)
            .putString("user", ApiClient.userToJson(user).toString())
            .apply()
    }

    /** Oturum açıksa saklanan kullanıcı bilgisini güncelle. */
    fun updateUser(user: User) {
        // With no valid token, nothing is written, so after clear() the user stays absent until
        // save() runs.
        if (token() != null) {
            prefs.edit().putString("user", ApiClient.userToJson(user).toString()).apply()
        }
    }

    /** Yorumlanmış falı önbelleğe al. */
    fun saveReading(reading: ReadingDetail) {
        // One key per reading id, so saving the same id again overwrites it.
        prefs.edit()
            .putString("reading_${reading.id}", ApiClient.readingToJson(reading).toString())
            .apply()
    }

    fun cachedReading(id: Long): ReadingDetail? {
        val raw = prefs.getString("reading_$id", null) ?: return null
        return runCatching { ApiClient.parseReadingJson(JSONObject(raw)) }.getOrNull()
    }

    fun clear() {
        // Drops the token, the user and every cached reading together.
        prefs.edit().clear().apply()
    }
}
