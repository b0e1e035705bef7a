package com.bratelor.app.update

import android.app.Activity
import com.bratelor.app.BuildConfig
import com.bratelor.app.data.ApiClient
import com.bratelor.app.ui.components.toast
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Sunucudaki son sürümü sorar. */
object AppUpdater {
    /** Sunucunun yayınladığı sürüm; size bayt cinsinden. */
    data class Release(val versionCode: Int, val versionName: String, val notes: String, val size: Long, val url: String)

    private const val TIMEOUT = 15_000

    /**
     * Fetches /api/update.php on a background thread. On the UI thread the callback gets the
     * release when its versionCode is above the installed one, else null. On failure the callback
     * is not called; with reportFailure a toast says so, otherwise nothing happens.
     */
    fun check(activity: Activity, reportFailure: Boolean, callback: (Release?) -> Unit) {
        Thread({
            // failed tells a broken check apart from "no newer release" (latest null or older).
            val (latest, failed) = try {
                fetchLatest() to false
            } catch (e: Exception) {
                null to true
            }
            activity.runOnUiThread {
                if (!failed) callback(latest?.takeIf { it.versionCode > BuildConfig.VERSION_CODE })
                else if (reportFailure) activity.toast("Güncelleme kontrol edilemedi. Bağlantını kontrol et.")
            }
        }, "update-check").start()
    }

    /** Null when the reply is ok but carries no release. Throws on HTTP, JSON or "ok": false. */
    private fun fetchLatest(): Release? {
        val conn = (URL("${ApiClient.BASE_URL}/api/update.php").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = TIMEOUT
            readTimeout = TIMEOUT
            useCaches = false
            setRequestProperty("Accept", "application/json")
        }
        try {
            val code = conn.responseCode
            if (code !in 200..299) throw IOException("HTTP $code")
            val json = JSONObject(conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
            if (!json.optBoolean("ok", false)) throw IOException("ok false")
            val r = json.optJSONObject("release") ?: return null
            // isNull also covers a missing key, so absent or null text fields become "".
            fun str(key: String) = if (r.isNull(key)) "" else r.getString(key)
            return Release(r.getInt("versionCode"), str("versionName"), str("notes"), r.optLong("size", 0L), r.getString("url"))
        } finally {
            conn.disconnect()
        }
    }
}
