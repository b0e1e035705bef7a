/*
 * Wraps the server's JSON endpoints in blocking calls. Each public method builds a JSONObject
 * payload and sends it through get or post, which both go through request, then maps the reply
 * into the app's model types. request opens one HttpURLConnection per call and adds a bearer token
 * when one is given. It throws ApiException unless the status is 2xx and the body has "ok": true,
 * so callers read fields without checking for failure. Readers use opt* lookups with defaults,
 * several accept both camelCase and capitalised keys, and userToJson and readingToJson write the
 * shape that parseUser and parseReadingJson read back.
 */
package com.bratelor.app.data

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Ince sunucu istemcisi.
 * HttpURLConnection kullanir.
 */
object ApiClient {

    /** Read once from the "fal.api.base" system property; the readings server by default. */
    val BASE_URL: String = System.getProperty("fal.api.base") ?: "https://www.readings-site.example"
    /**
     * Milliseconds, applied to both the connect timeout and the read timeout of every request.
     */
    private const val TIMEOUT = 25_000

    // ── Kimlik dogrulama ──────────────────────────────────────────────────

    fun login(email: String, password: String): AuthResult {
        // Login and register post to the same endpoint and differ only by "action". A reply
        // lacking "token" or "user" makes getString or getJSONObject throw JSONException, not
        // ApiException.
        val payload = JSONObject()
            .put("action", "login").put("email", email).put("password", password)
        val r = post("/api/auth.php", payload)
        return AuthResult(r.getString("token"), parseUser(r.getJSONObject("user")))
    }

    fun register(name: String, email: String, password: String, birthDate: String?): AuthResult {
        // "terms" is always sent as true, and "birth_date" is left out entirely when birthDate is
        // null or blank instead of being sent empty.
        val payload = JSONObject()
            .put("action", "register").put("name", name).put("email", email)
            .put("password", password).put("terms", true)
        if (!birthDate.isNullOrBlank()) payload.put("birth_date", birthDate)
        val r = post("/api/auth.php", payload)
        return AuthResult(r.getString("token"), parseUser(r.getJSONObject("user")))
    }

    // ── Profil ────────────────────────────────────────────────────────────

    fun me(token: String): MeResult {
        val r = get("/api/me.php", token)
        val user = parseUser(r.getJSONObject("user"))
        val arr = r.optJSONArray("readings") ?: JSONArray()
        // Reading entries use capitalised keys (Id, Type, CreatedAt), unlike the user object. A
        // missing "readings" array gives an empty list, and entries that are not objects are
        // dropped by mapNotNull.
        val readings = (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            // The raw type is kept so typeLabel can fall back to it when fortuneTypeByKey knows no
            // label for that key.
            val type = o.optString("Type")
            ReadingSummary(
                id = o.optLong("Id"),
                type = type,
                typeLabel = fortuneTypeByKey(type)?.label ?: type,
                question = stringOrNull(o, "Question"),
                createdAt = o.optString("CreatedAt"),
                creditsSpent = o.optInt("CreditsSpent"),
                status = o.optString("Status"),
            )
        }
        return MeResult(user, readings)
    }

    // ── Fal olustur ───────────────────────────────────────────────────────

    fun createReading(
        token: String,
        type: String,
        question: String,
        birthDate: String?,
        partnerBirth: String?,
        frames: List<MediaFrame>,
    ): Pair<Int, ReadingDetail> {
        val payload = JSONObject().put("action", "create").put("type", type)
        // The question is trimmed and sent only when it has non-blank text, so "  " sends no
        // "question" key at all.
        if (question.isNotBlank()) payload.put("question", question.trim())
        if (!birthDate.isNullOrBlank()) payload.put("birth_date", birthDate)
        if (!partnerBirth.isNullOrBlank()) payload.put("partner_birth_date", partnerBirth)
        if (frames.isNotEmpty()) {
            val framesArr = JSONArray()
            // At most the first six frames are sent, so with eight frames the seventh and eighth
            // are dropped without error. An empty list omits "frames" altogether.
            frames.take(6).forEach { f ->
                framesArr.put(JSONObject().put("label", f.label).put("image", f.image))
            }
            payload.put("frames", framesArr)
        }
        val r = post("/api/readings.php", payload, token)
        // A reply without "credits" yields 0, which looks the same as a real balance of zero.
        val credits = r.optInt("credits", 0)
        val reading = parseReading(r.getJSONObject("reading"))
        return credits to reading
    }

    fun getReading(token: String, id: Long): ReadingDetail {
        // The id goes in the query string because a GET carries no body.
        val r = get("/api/readings.php?id=$id", token)
        return parseReading(r.getJSONObject("reading"))
    }

    fun liveAnalyze(token: String, type: String, image: String): LiveFeedback {
        // A bare base64 string is wrapped as a JPEG data URL, so "abc" becomes
        // "data:image/jpeg;base64,abc". A value already starting with data:image/ is sent
        // unchanged.
        val payload = JSONObject()
            .put("type", type)
            .put("image", if (image.startsWith("data:image/")) image else "data:image/jpeg;base64,$image")
        val r = post("/api/live_frame.php", payload, token)
        val featureArr = r.optJSONArray("features") ?: JSONArray()
        // Only non-blank labels are kept. Entries that are not objects, or that have no or an
        // empty label, vanish from the list.
        val features = (0 until featureArr.length()).mapNotNull { i ->
            featureArr.optJSONObject(i)?.optString("label")?.takeIf { it.isNotBlank() }
        }
        val checksArr = r.optJSONArray("checks") ?: JSONArray()
        val checks = (0 until checksArr.length()).mapNotNull { i ->
            val o = checksArr.optJSONObject(i) ?: return@mapNotNull null
            LiveCheck(
                key = o.optString("key"),
                label = o.optString("label"),
                ok = o.optBoolean("ok", false),
            )
        }
        // Missing flags read as false and a missing confidence as 0.0. insight becomes null when
        // absent or blank, so callers can test it for presence.
        return LiveFeedback(
            detected = r.optBoolean("detected", false),
            valid = r.optBoolean("valid", false),
            confidence = r.optDouble("confidence", 0.0),
            status = r.optString("status"),
            guidance = r.optString("guidance"),
            insight = r.optString("insight").takeIf { it.isNotBlank() },
            features = features,
            ready = r.optBoolean("ready", false),
            checks = checks,
        )
    }

    fun submitFeedback(token: String, readingId: Long, rating: Int, reason: String?): Boolean {
        val payload = JSONObject().put("reading_id", readingId).put("rating", rating)
        if (!reason.isNullOrBlank()) payload.put("reason", reason)
        // request already throws unless the reply's "ok" is true, so a normal return here always
        // yields true.
        return post("/api/feedback.php", payload, token).optBoolean("ok", false)
    }

    fun changePassword(token: String, currentPassword: String, newPassword: String): String {
        val payload = JSONObject().put("action", "change_password")
            .put("current_password", currentPassword).put("new_password", newPassword)
        // Returns the reply's "token". When the reply has none, optString gives an empty string
        // rather than null.
        return post("/api/account.php", payload, token).optString("token")
    }

    fun deleteAccount(token: String, password: String) {
        // The password is sent with a fixed "confirm" value. The reply is ignored, and any refusal
        // surfaces as ApiException from request.
        val payload = JSONObject().put("action", "delete_account")
            .put("password", password).put("confirm", "SIL")
        post("/api/account.php", payload, token)
    }

    fun checkRitual(token: String): RitualResult {
        // The GET reply reports today's state. Missing fields give a streak of 0 and already as
        // false.
        val r = get("/api/ritual.php", token)
        return RitualResult(
            streak = r.optInt("streak", 0),
            already = r.optBoolean("checkedInToday", false),
            message = r.optString("message"),
        )
    }

    fun submitRitual(token: String): RitualResult {
        val r = post("/api/ritual.php", JSONObject(), token)
        // The POST reply reports an earlier check-in as "already", read into already. The GET
        // reply uses "checkedInToday" instead.
        return RitualResult(
            streak = r.optInt("streak", 0),
            already = r.optBoolean("already", false),
            message = r.optString("message"),
        )
    }

    fun billing(token: String): Pair<List<BillingPackage>, List<PaymentOrder>> {
        val r = get("/api/billing.php", token)
        val packageArr = r.optJSONArray("packages") ?: JSONArray()
        // Packages that are not objects are skipped. A missing "price" reads as NaN, because
        // optDouble without a fallback returns NaN.
        val packages = (0 until packageArr.length()).mapNotNull { i ->
            val o = packageArr.optJSONObject(i) ?: return@mapNotNull null
            BillingPackage(
                key = o.optString("key"),
                label = o.optString("label"),
                credits = o.optInt("credits"),
                price = o.optDouble("price"),
                note = o.optString("note"),
            )
        }
        val orderArr = r.optJSONArray("orders") ?: JSONArray()
        val orders = (0 until orderArr.length()).mapNotNull { i ->
            val o = orderArr.optJSONObject(i) ?: return@mapNotNull null
            PaymentOrder(
                id = o.optLong("Id", o.optLong("id")),
                packageKey = o.optString("PackageKey", o.optString("packageKey")),
                credits = o.optInt("Credits", o.optInt("credits")),
                price = o.optDouble("Price", o.optDouble("price")),
                status = o.optString("Status", o.optString("status")),
                createdAt = o.optString("CreatedAt", o.optString("createdAt")),
            )
        }
        return packages to orders
    }

    fun createPaymentOrder(token: String, packageKey: String): PaymentOrder {
        val payload = JSONObject().put("package", packageKey)
        // A reply without an "order" object still produces an order, with id 0, empty strings and
        // status "pending". createdAt is always empty because it is not read from this reply.
        val order = post("/api/billing.php", payload, token).optJSONObject("order") ?: JSONObject()
        return PaymentOrder(
            id = order.optLong("id"),
            packageKey = order.optString("package"),
            credits = order.optInt("credits"),
            price = order.optDouble("price"),
            status = order.optString("status", "pending"),
            createdAt = "",
        )
    }

    fun reportReading(token: String, readingId: Long, reason: String) {
        val payload = JSONObject().put("reading_id", readingId).put("reason", reason)
        // The reply is ignored. Only failures matter, and they arrive as ApiException.
        post("/api/report.php", payload, token)
    }

    fun logout(token: String) {
        // Every failure, network errors and ApiException alike, is swallowed, so logout never
        // throws.
        runCatching { post("/api/auth.php", JSONObject().put("action", "logout"), token) }
    }

    // ── Serilestirme ──────────────────────────────────────────────────────

    fun parseUser(o: JSONObject) = User(
        id = o.optInt("id", o.optInt("Id", 0)),
        name = o.optString("name", o.optString("DisplayName")),
        email = o.optString("email", o.optString("Email")),
        credits = o.optInt("credits", o.optInt("Credits", 0)),
        tier = o.optString("tier", "free"),
        zodiac = stringOrNull(o, "zodiac") ?: stringOrNull(o, "ZodiacSign"),
        birthDate = stringOrNull(o, "birthDate") ?: stringOrNull(o, "BirthDate"),
        streak = o.optInt("streak", 0),
        lastRitualAt = stringOrNull(o, "lastRitualAt"),
    )

    /**
     * Nullable fields are written as JSONObject.NULL so the keys exist. parseUser's stringOrNull
     * turns them back into null, which keeps zodiac, birthDate and lastRitualAt intact through a
     * round trip. The camelCase keys written here are the ones parseUser tries first.
     */
    fun userToJson(u: User): JSONObject = JSONObject()
        .put("id", u.id).put("name", u.name).put("email", u.email)
        .put("credits", u.credits).put("tier", u.tier)
        .put("zodiac", u.zodiac ?: JSONObject.NULL)
        .put("birthDate", u.birthDate ?: JSONObject.NULL)
        .put("streak", u.streak).put("lastRitualAt", u.lastRitualAt ?: JSONObject.NULL)

    /**
     * readingToJson never writes "reasoning". After a round trip through it, intentLabel is null,
     * deepReasoning is false and sectionCount equals the number of sections.
     */
    fun parseReadingJson(o: JSONObject): ReadingDetail = parseReading(o)

    fun readingToJson(r: ReadingDetail): JSONObject {
        val resultJson = JSONObject()
        // resultJson is filled only when result is non-null. With no result it stays empty and is
        // replaced by JSONObject.NULL below.
        r.result?.let { res ->
            resultJson.put("headline", res.headline).put("intro", res.intro)
                .put("score", res.score ?: JSONObject.NULL).put("disclaimer", res.disclaimer)
            val sections = JSONArray()
            res.sections.forEach {
                sections.put(JSONObject().put("title", it.title).put("text", it.text))
            }
            resultJson.put("sections", sections)
            // Evidence strings are written as they are. Blank entries are dropped again when
            // parseReading reads them back.
            val evidence = JSONArray(); res.evidence.forEach { evidence.put(it) }
            resultJson.put("evidence", evidence)
            res.ai?.let { ai ->
                resultJson.put("ai", JSONObject()
                    .put("provider", ai.provider).put("model", ai.model)
                    .put("confidence", ai.confidence ?: JSONObject.NULL)
                    .put("fallback", ai.fallback).put("imageCount", ai.imageCount))
            }
        }
        // typeLabel is written out, so reading it back skips the fortuneTypeByKey lookup unless
        // the label is blank.
        return JSONObject()
            .put("id", r.id).put("type", r.type).put("typeLabel", r.typeLabel)
            .put("question", r.question ?: JSONObject.NULL)
            .put("result", if (r.result == null) JSONObject.NULL else resultJson)
            .put("createdAt", r.createdAt)
    }

    private fun parseReading(o: JSONObject): ReadingDetail {
        // optJSONObject returns null both for a missing "result" and for JSON null, and either
        // case leaves result null.
        val resultJson = o.optJSONObject("result")
        val result = resultJson?.let { res ->
            val sectionsArr = res.optJSONArray("sections") ?: JSONArray()
            val sections = (0 until sectionsArr.length()).mapNotNull { i ->
                val s = sectionsArr.optJSONObject(i) ?: return@mapNotNull null
                FortuneSection(s.optString("title"), s.optString("text"))
            }
            val evidenceArr = res.optJSONArray("evidence") ?: JSONArray()
            val evidence = (0 until evidenceArr.length())
                .mapNotNull { i -> evidenceArr.optString(i).takeIf { s -> s.isNotBlank() } }
            // score and confidence are null only when the key is absent or JSON null. A present
            // value that is not numeric reads as optInt's 0 or optDouble's NaN.
            FortuneResult(
                headline = res.optString("headline"),
                intro = res.optString("intro"),
                score = if (res.has("score") && !res.isNull("score")) res.optInt("score") else null,
                sections = sections,
                disclaimer = res.optString("disclaimer"),
                evidence = evidence,
                ai = res.optJSONObject("ai")?.let { ai ->
                    val reasoning = ai.optJSONObject("reasoning")
                    // deepReasoning is true whenever a "reasoning" object exists. sectionCount
                    // takes reasoning's value when present and otherwise the parsed count, so
                    // three sections with no reasoning give 3.
                    AiInfo(
                        provider = ai.optString("provider"),
                        model = ai.optString("model"),
                        confidence = if (ai.has("confidence") && !ai.isNull("confidence")) ai.optDouble("confidence") else null,
                        fallback = ai.optBoolean("fallback", false),
                        imageCount = ai.optInt("imageCount", 0),
                        intentLabel = reasoning?.optString("intentLabel")?.takeIf { it.isNotBlank() },
                        sectionCount = reasoning?.optInt("sectionCount", sections.size) ?: sections.size,
                        deepReasoning = reasoning != null,
                    )
                },
            )
        }
        // A blank typeLabel is filled from fortuneTypeByKey, and "Fal" is used when the type is
        // unknown too.
        val type = o.optString("type")
        return ReadingDetail(
            id = o.optLong("id"),
            type = type,
            typeLabel = o.optString("typeLabel").ifBlank { fortuneTypeByKey(type)?.label ?: "Fal" },
            question = stringOrNull(o, "question"),
            result = result,
            createdAt = o.optString("createdAt"),
        )
    }

    /**
     * An absent key, JSON null and blank text all give null, so "" and "  " both read as missing.
     */
    private fun stringOrNull(o: JSONObject, key: String): String? =
        if (!o.has(key) || o.isNull(key)) null else o.optString(key).takeIf { it.isNotBlank() }

    // ── HTTP katmani ──────────────────────────────────────────────────────

    private fun get(path: String, token: String): JSONObject = request(path, null, token, "GET")
    /**
     * token defaults to null, so login and register post without an Authorization header.
     */
    private fun post(path: String, payload: JSONObject, token: String? = null): JSONObject =
        request(path, payload, token, "POST")

    /**
     * Every call opens its own connection and returns only a parsed body whose "ok" is true. Every
     * other outcome becomes ApiException or an I/O exception from the connection.
     */
    private fun request(path: String, payload: JSONObject?, token: String?, method: String): JSONObject {
        val conn = (URL(BASE_URL + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = TIMEOUT
            readTimeout = TIMEOUT
            // Caching is turned off, so each call fetches a fresh reply.
            useCaches = false
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Accept-Language", "tr-TR")
            setRequestProperty("User-Agent", "BrateLor-Android/1.0")
            if (token != null) {
                setRequestProperty("Authorization", "Bearer $token")
            }
        }

        // Only POST calls pass a payload. doOutput must be set before outputStream is requested,
        // and the bytes are UTF-8 to match the declared charset.
        if (payload != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
        }

        // Reading responseCode sends the request and waits for the status line.
        val code = conn.responseCode
        // Non-2xx bodies come from errorStream, which may be null. In that case raw becomes an
        // empty string.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        // The connection is closed only after the body has been read in full.
        conn.disconnect()

        // An empty or non-JSON body becomes an empty object, so "ok" reads false. That means even
        // a 200 reply with an HTML body ends in ApiException.
        val json = runCatching { JSONObject(raw) }.getOrDefault(JSONObject())
        if (code !in 200..299 || !json.optBoolean("ok", false)) {
            // The server's "error" text wins when non-blank. Otherwise the status picks a message,
            // so a 401 with no body gives the session-expired text, and a code like 500 falls to
            // the generic message with the code appended.
            val message = json.optString("error").ifBlank {
                when (code) {
                    401 -> "Oturum süresi doldu. Lütfen tekrar giriş yap."
                    402 -> "Yetersiz jeton."
                    429 -> "Çok fazla deneme. Biraz sonra tekrar dene."
                    else -> "Bağlantı hatası ($code)."
                }
            }
            // The status code travels with the message, so callers can tell a 402 credit shortage
            // from a 401 expired session.
            throw ApiException(code, message)
        }
        return json
    }
}
