// Stand-in for the readings server (sign-in, billing, AI readings) that cannot be had here; in-memory, for tests and the start command. Written from ApiClient's calls.
package com.bratelor.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

class ReadingsServer(val port: Int) {

    data class Release(val versionCode: Int, val versionName: String, val notes: String, val size: Long, val url: String)

    /** What update.php announces; may be replaced at any time. */
    @Volatile
    var release: Release = Release(16, "1.9.0", "Yeni fal türleri ve daha hızlı yorumlar.", 18_874_368L,
        "http://127.0.0.1:$port/indir/fal-dunyasi-1.9.0.apk")

    private class Account(
        val id: Int, val name: String, val email: String, var password: String, var credits: Int,
        val tier: String, val zodiac: String?, val birthDate: String?,
        var streak: Int = 0, var lastRitualDay: LocalDate? = null, var lastRitualAt: String? = null,
    )
    private class Reading(val id: Long, val userId: Int, val type: String, val question: String?,
                          val createdAt: String, val cost: Int, val json: JSONObject)
    private class Order(val id: Long, val userId: Int, val pkg: Pack, val createdAt: String)
    private class Pack(val key: String, val label: String, val credits: Int, val price: Double, val note: String)
    private class Kind(val key: String, val label: String, val cost: Int)
    private class Fail(val status: Int, message: String) : Exception(message)

    private val kinds = listOf(
        Kind("coffee", "Kahve Falı", 3), Kind("tarot", "Tarot", 4), Kind("astrology", "Doğum Haritası", 5),
        Kind("palm", "El Falı", 4), Kind("dream", "Rüya Tabiri", 3), Kind("love", "Aşk Uyumu", 5),
    ).associateBy { it.key }
    private val packs = listOf(
        Pack("baslangic", "Başlangıç", 10, 49.9, "İlk denemeler için"),
        Pack("populer", "Popüler", 25, 99.9, "En çok tercih edilen"),
        Pack("mistik", "Mistik", 60, 199.9, "Jeton başına en uygun"),
    ).associateBy { it.key }

    private val lock = Any()
    private val users = LinkedHashMap<Int, Account>()
    private val tokens = HashMap<String, Int>()
    private val readings = LinkedHashMap<Long, Reading>()
    private val orders = ArrayList<Order>()
    private val feedback = ArrayList<JSONObject>()
    private val reports = ArrayList<JSONObject>()
    private var nextUserId = 1
    private var nextReadingId = 1L
    private var nextOrderId = 1L

    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val threads = Executors.newFixedThreadPool(4) { r -> Thread(r, "readings-stub").apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { handle(it) }
        s.executor = threads
        s.start()
        server = s
        pool = threads
    }

    /** Stops listening but keeps every user, reading and order for a later start(). */
    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    /** Every token becomes unknown, so the next authorised call answers 401. */
    fun forgetSessions() = synchronized(lock) { tokens.clear() }

    // --- HTTP plumbing ---

    private fun handle(ex: HttpExchange) {
        var status = 200
        val reply: JSONObject = try {
            val raw = ex.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
            val body = if (raw.isBlank()) JSONObject() else
                runCatching { JSONObject(raw) }.getOrElse { throw Fail(400, "Geçersiz istek gövdesi.") }
            route(ex, body).put("ok", true)
        } catch (f: Fail) {
            status = f.status
            JSONObject().put("ok", false).put("error", f.message)
        } catch (e: Exception) {
            status = 500
            JSONObject().put("ok", false).put("error", "Sunucu hatası. Lütfen tekrar dene.")
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange, body: JSONObject): JSONObject {
        val path = ex.requestURI.path
        val method = ex.requestMethod.uppercase(Locale.ROOT)
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val token = ex.requestHeaders.getFirst("Authorization")?.trim()
            ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        fun only(m: String) { if (method != m) throw Fail(405, "Bu istek yöntemi desteklenmiyor.") }
        return when (path) {
            "/api/update.php" -> { only("GET"); updateInfo() }
            "/api/auth.php" -> { only("POST"); synchronized(lock) { auth(body, token) } }
            "/api/me.php" -> { only("GET"); synchronized(lock) { me(user(token)) } }
            "/api/readings.php" -> synchronized(lock) {
                if (method == "GET") getReading(user(token), query["id"])
                else { only("POST"); createReading(user(token), body) }
            }
            "/api/live_frame.php" -> { only("POST"); synchronized(lock) { user(token) }; liveFrame(body) }
            "/api/feedback.php" -> { only("POST"); synchronized(lock) { feedback(user(token), body) } }
            "/api/report.php" -> { only("POST"); synchronized(lock) { report(user(token), body) } }
            "/api/account.php" -> { only("POST"); synchronized(lock) { account(user(token), body) } }
            "/api/ritual.php" -> synchronized(lock) {
                if (method == "GET") ritualStatus(user(token)) else { only("POST"); ritualCheckIn(user(token)) }
            }
            "/api/billing.php" -> synchronized(lock) {
                if (method == "GET") billing(user(token)) else { only("POST"); order(user(token), body) }
            }
            else -> throw Fail(404, "İstenen adres bulunamadı.")
        }
    }

    private fun user(token: String?): Account =
        token?.let { tokens[it] }?.let { users[it] } ?: throw Fail(401, "Oturum süresi doldu. Lütfen tekrar giriş yap.")

    private fun newToken(u: Account): String = UUID.randomUUID().toString().also { tokens[it] = u.id }

    private fun now(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

    private fun today(): LocalDate = LocalDate.now(ZoneOffset.UTC)

    private fun parseDate(raw: String, what: String): LocalDate =
        runCatching { LocalDate.parse(raw) }.getOrElse { throw Fail(400, "$what yyyy-AA-gg biçiminde olmalı.") }

    private fun streakOf(u: Account): Int {
        val last = u.lastRitualDay ?: return 0
        return if (last >= today().minusDays(1)) u.streak else 0
    }

    private fun userJson(u: Account): JSONObject = JSONObject()
        .put("id", u.id).put("name", u.name).put("email", u.email).put("credits", u.credits).put("tier", u.tier)
        .put("zodiac", u.zodiac ?: JSONObject.NULL).put("birthDate", u.birthDate ?: JSONObject.NULL)
        .put("streak", streakOf(u)).put("lastRitualAt", u.lastRitualAt ?: JSONObject.NULL)

    // --- auth.php, me.php, account.php ---

    private fun auth(b: JSONObject, token: String?): JSONObject = when (b.optString("action")) {
        "register" -> {
            val name = b.optString("name").trim()
            val email = b.optString("email").trim().lowercase(Locale.ROOT)
            val password = b.optString("password")
            if (name.isEmpty() || email.isEmpty() || password.isEmpty()) throw Fail(400, "Ad, e-posta ve şifre gerekli.")
            if (!Regex("[^@\\s]+@[^@\\s]+").matches(email)) throw Fail(400, "Geçerli bir e-posta adresi gir.")
            if (b.has("terms") && !b.optBoolean("terms", false)) throw Fail(400, "Kullanım koşullarını kabul etmelisin.")
            if (users.values.any { it.email == email }) throw Fail(400, "Bu e-posta adresiyle zaten bir hesap var.")
            val birth = b.optString("birth_date").trim().takeIf { it.isNotEmpty() }?.let { parseDate(it, "Doğum tarihi") }
            val u = Account(nextUserId++, name, email, password, 3, "free", birth?.let(::zodiacOf), birth?.toString())
            users[u.id] = u
            JSONObject().put("token", newToken(u)).put("user", userJson(u))
        }
        "login" -> {
            val email = b.optString("email").trim().lowercase(Locale.ROOT)
            val password = b.optString("password")
            if (email.isEmpty() || password.isEmpty()) throw Fail(400, "E-posta ve şifre gerekli.")
            val u = users.values.firstOrNull { it.email == email && it.password == password }
                ?: throw Fail(403, "E-posta veya şifre hatalı.")
            JSONObject().put("token", newToken(u)).put("user", userJson(u))
        }
        "logout" -> { token?.let { tokens.remove(it) }; JSONObject() }
        else -> throw Fail(400, "Bilinmeyen işlem.")
    }

    private fun me(u: Account): JSONObject {
        val list = JSONArray()
        readings.values.filter { it.userId == u.id }.sortedByDescending { it.id }.forEach {
            list.put(JSONObject().put("Id", it.id).put("Type", it.type).put("Question", it.question ?: JSONObject.NULL)
                .put("CreatedAt", it.createdAt).put("CreditsSpent", it.cost).put("Status", "completed"))
        }
        return JSONObject().put("user", userJson(u)).put("readings", list)
    }

    private fun account(u: Account, b: JSONObject): JSONObject = when (b.optString("action")) {
        "change_password" -> {
            if (b.optString("current_password") != u.password) throw Fail(403, "Mevcut şifre hatalı.")
            val next = b.optString("new_password")
            if (next.length < 8) throw Fail(400, "Yeni şifre en az 8 karakter olmalı.")
            u.password = next
            tokens.values.removeIf { it == u.id } // every old session of this user ends, the caller's included
            JSONObject().put("token", newToken(u))
        }
        "delete_account" -> {
            if (b.optString("password") != u.password) throw Fail(403, "Şifre hatalı.")
            if (b.optString("confirm") != "SIL") throw Fail(400, "Hesabı silmek için onay alanına SIL yazmalısın.")
            users.remove(u.id)
            tokens.values.removeIf { it == u.id }
            readings.values.removeIf { it.userId == u.id }
            orders.removeIf { it.userId == u.id }
            JSONObject()
        }
        else -> throw Fail(400, "Bilinmeyen işlem.")
    }

    // --- readings.php ---

    private fun getReading(u: Account, rawId: String?): JSONObject {
        val id = rawId?.toLongOrNull() ?: throw Fail(400, "Geçersiz fal numarası.")
        val r = readings[id]?.takeIf { it.userId == u.id } ?: throw Fail(404, "Fal bulunamadı.")
        return JSONObject().put("reading", JSONObject(r.json.toString()))
    }

    private fun createReading(u: Account, b: JSONObject): JSONObject {
        val action = b.optString("action", "create")
        if (action != "create") throw Fail(400, "Bilinmeyen işlem.")
        val kind = kinds[b.optString("type")] ?: throw Fail(400, "Bilinmeyen fal türü.")
        val question = b.optString("question").trim().takeIf { it.isNotEmpty() }
        val birth = b.optString("birth_date").trim().takeIf { it.isNotEmpty() }?.let { parseDate(it, "Doğum tarihi") }
        val partner = b.optString("partner_birth_date").trim().takeIf { it.isNotEmpty() }
            ?.let { parseDate(it, "Partnerin doğum tarihi") }
        if (b.has("frames") && b.optJSONArray("frames") == null) throw Fail(400, "Fotoğraflar okunamadı.")
        val arr = b.optJSONArray("frames") ?: JSONArray()
        val frames = (0 until minOf(arr.length(), 6)).mapNotNull { arr.optJSONObject(it) }.mapIndexed { i, f ->
            val label = f.optString("label").trim().ifEmpty { "Foto ${i + 1}" }
            val img = decodeImage(f.optString("image"))
            label to img?.let { "${it.width}×${it.height}" }
        }
        if (u.credits < kind.cost) throw Fail(402, "Yetersiz jeton. Bu fal için ${kind.cost} jeton gerekiyor.")
        u.credits -= kind.cost
        val id = nextReadingId++
        val createdAt = now()
        val reading = JSONObject().put("id", id).put("type", kind.key).put("typeLabel", kind.label)
            .put("question", question ?: JSONObject.NULL).put("createdAt", createdAt)
            .put("result", compose(kind, question, birth, partner, frames, u))
        readings[id] = Reading(id, u.id, kind.key, question, createdAt, kind.cost, reading)
        return JSONObject().put("credits", u.credits).put("reading", JSONObject(reading.toString()))
    }

    /** Section templates per type: {name} is filled from the inputs, {a/b/c} picks one option by the input hash. */
    private val templates = mapOf(
        "coffee" to listOf(
            "Fincanın ağzı" to "Kenarda {bir kuş/bir yol/bir anahtar/bir yüzük} şekli var; {about} yakında haber alabilirsin.",
            "Dipteki telveler" to "{frames} Telveler {koyu ve yoğun/ince ve dağınık/halka gibi} duruyor.",
            "Yakın gelecek" to "{Soon} {beklenmedik bir kapı aralanıyor/küçük bir yolculuk görünüyor/eski bir dost haber veriyor}."),
        "tarot" to listOf(
            "Geçmiş: {c1}" to "{c1} kartı, {about} bugüne taşıdığın yükü anlatıyor.",
            "Şimdi: {c2}" to "{c2} kartı, {about} {bir seçimin eşiğinde olduğunu/enerjinin yükseldiğini/durup dinlenmen gerektiğini} söylüyor.",
            "Gelecek: {c3}" to "{c3} kartı {soon} {yeni bir başlangıç/sabrın ödülünü/beklenen bir haberi} müjdeliyor."),
        "astrology" to listOf(
            "Güneş burcun" to "{sign}",
            "Bu dönemin gökyüzü" to "Bu dönem {about} {Venüs'ün desteğini/Mars'ın hızını/Satürn'ün sınavını/Jüpiter'in bolluğunu} hissedeceksin.",
            "Öneri" to "{Soon} {plan yap ama acele etme/sezgilerine güven/bir adım geri çekilip gözlemle}."),
        "palm" to listOf(
            "Hayat çizgisi" to "Hayat çizgin {derin ve kesintisiz/uzun ve kıvrımlı/ortasında çatallanan} görünüyor. {frames}",
            "Kalp çizgisi" to "Kalp çizgin {işaret parmağına uzanıyor/düz ve net/küçük dallar veriyor}; {about} duyguların belirleyici.",
            "Akıl çizgisi" to "Akıl çizgin {uzun/hafif eğimli/belirgin}; {soon} kararlarını netleştirebilirsin."),
        "dream" to listOf(
            "Rüyanın sembolleri" to "{symbols}",
            "Bilinçaltının mesajı" to "Bu imgeler {yarım kalmış bir işi/dile getirilmemiş bir isteği/bir değişim ihtiyacını} işaret ediyor.",
            "Uyanınca" to "{Soon} {rüyanı bir deftere yaz/sezgilerine kulak ver/kendine sessiz bir an ayır}."),
        "love" to listOf(
            "İkinizin burçları" to "{pair}",
            "Uyumun güçlü yanı" to "{About} {ortak hayaller/güven/mizah/sabır} ilişkinizi taşıyor.",
            "Dikkat edilecek nokta" to "{Soon} {kıskançlığa/sessiz kalmaya/aceleye/geçmişi kurcalamaya} dikkat edin."),
    )

    /** Builds the reading only from what was sent (plus the profile birth date when none was sent). */
    private fun compose(kind: Kind, question: String?, birthSent: LocalDate?, partner: LocalDate?,
                        frames: List<Pair<String, String?>>, u: Account): JSONObject {
        val tr = Locale.forLanguageTag("tr")
        val birth = birthSent ?: u.birthDate?.let { LocalDate.parse(it) }
        val zodiac = birth?.let(::zodiacOf)
        val pZodiac = partner?.let(::zodiacOf)
        val stop = setOf("acaba", "benim", "bana", "için", "olacak", "nasıl", "neden", "mıyım", "miyim", "musun")
        val words = question.orEmpty().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length >= 3 && it.lowercase(tr) !in stop }
        val keyword = words.maxByOrNull { it.length }
        val seedText = listOf(kind.key, question.orEmpty(), birth?.toString().orEmpty(), partner?.toString().orEmpty(),
            frames.joinToString("|") { it.first }).joinToString("\u0000")
        val digest = MessageDigest.getInstance("SHA-256").digest(seedText.toByteArray(Charsets.UTF_8))
        val seed = digest.take(8).fold(0L) { acc, x -> (acc shl 8) or (x.toLong() and 0xff) }
        val rnd = Random(seed)
        var score = 30 + Math.floorMod(seed, 69L).toInt()
        if (kind.key == "love" && zodiac != null && pZodiac != null) {
            score += if (elementOf(zodiac) == elementOf(pZodiac)) 8 else if (friendly(zodiac, pZodiac)) 4 else -6
        }
        score = score.coerceIn(0, 100)
        val tone = when { score >= 75 -> "aydınlık"; score >= 55 -> "dengeli"; score >= 40 -> "sabır isteyen"; else -> "dikkat isteyen" }
        val headline = "${kind.label}: " + (keyword?.let { "“$it” için " } ?: "") + "$tone bir dönem"
        val intro = listOfNotNull(
            if (question != null) "Sorun: “$question”." else "Belirli bir soru yazılmadığı için genel bir okuma yapıldı.",
            zodiac?.let { "$it burcunun ${elementOf(it).lowercase(tr)} enerjisi yoruma yön verdi." },
            pZodiac?.let { "Partnerinin burcu $it; uyum buna göre okundu." },
            if (frames.isEmpty()) "Fotoğraf gönderilmedi." else "${frames.size} fotoğraf incelendi.",
        ).joinToString(" ")

        val soon = listOf("önümüzdeki üç gün", "bu hafta", "ay sonuna kadar", "yeni ay girene dek")[rnd.nextInt(4)]
        val about = keyword?.let { "“$it” konusunda" } ?: "genel olarak"
        val cards = listOf("Büyücü", "Azize", "İmparatoriçe", "İmparator", "Aşıklar", "Savaş Arabası", "Güç",
            "Ermiş", "Kader Çarkı", "Adalet", "Yıldız", "Ay", "Güneş", "Dünya").shuffled(rnd)
        val vars = mapOf(
            "soon" to soon, "Soon" to soon.replaceFirstChar { it.titlecase(tr) },
            "about" to about, "About" to about.replaceFirstChar { it.titlecase(tr) },
            "c1" to cards[0], "c2" to cards[1], "c3" to cards[2],
            "frames" to if (frames.isEmpty()) "Fotoğraf olmadığı için yorum sorudan yola çıkıyor."
                else "${frames.joinToString(", ") { it.first }} karelerine bakıldı.",
            "sign" to (zodiac?.let { "$it (${elementOf(it)} grubu), doğum tarihin $birth üzerinden hesaplandı." }
                ?: "Doğum tarihi verilmediği için güneş burcun hesaplanamadı."),
            "symbols" to if (words.isEmpty()) "Rüya anlatılmadığı için semboller genel olarak yorumlandı." else
                "Rüyandaki ${words.distinct().sortedByDescending { it.length }.take(3).joinToString(", ") { "“$it”" }} imgeleri öne çıkıyor.",
            "pair" to when {
                zodiac != null && pZodiac != null -> "$zodiac ile $pZodiac: " + when {
                    elementOf(zodiac) == elementOf(pZodiac) -> "aynı elementten, birbirinizi kolay anlarsınız."
                    friendly(zodiac, pZodiac) -> "birbirini besleyen elementler."
                    else -> "farklı elementler, emek isteyen bir uyum." }
                pZodiac != null -> "Partnerinin burcu $pZodiac; senin doğum tarihin olmadan karşılaştırma yarım kaldı."
                zodiac != null -> "Senin burcun $zodiac; partnerinin doğum tarihi olmadan karşılaştırma yarım kaldı."
                else -> "İki doğum tarihi de verilmediği için eşleşme hesaplanamadı."
            },
        )
        fun fill(t: String) = Regex("\\{([^}]+)}").replace(t) { m ->
            val k = m.groupValues[1]
            vars[k] ?: k.split("/").let { it[rnd.nextInt(it.size)] }
        }
        val sections = templates.getValue(kind.key).map { (t, x) -> fill(t) to fill(x) }

        val evidence = buildList {
            add("Fal türü: ${kind.label}")
            add(if (question != null) "Soru: “$question”" else "Soru yazılmadı")
            frames.forEach { (label, size) -> add("$label incelendi" + (size?.let { " ($it)" } ?: "")) }
            if (birth != null) add((if (birthSent != null) "Doğum tarihi" else "Profildeki doğum tarihi") + " $birth ($zodiac)")
            if (partner != null) add("Partnerin doğum tarihi $partner ($pZodiac)")
        }
        val confidence = (0.55 + 0.06 * frames.size + (if (question != null) 0.1 else 0.0) + (if (zodiac != null) 0.05 else 0.0))
            .coerceAtMost(0.95).let { Math.round(it * 100) / 100.0 }
        fun asks(vararg roots: String) = words.any { w -> roots.any { w.lowercase(tr).startsWith(it) } }
        val intent = when {
            question == null -> "Genel bakış"
            asks("aşk", "sevgi", "ilişki", "evlil", "kalp", "partner") -> "Aşk ve ilişki"
            asks("iş", "kariyer", "terfi", "para", "maaş", "okul", "sınav") -> "Kariyer ve para"
            asks("sağlık", "hastal") -> "Sağlık"
            else -> "Genel soru"
        }
        val secArr = JSONArray(sections.map { JSONObject().put("title", it.first).put("text", it.second) })
        return JSONObject().put("headline", headline).put("intro", intro).put("score", score).put("sections", secArr)
            .put("disclaimer", "Bu yorum eğlence amaçlıdır; önemli kararlarını yalnızca fala dayandırma.")
            .put("evidence", JSONArray(evidence))
            .put("ai", JSONObject().put("provider", "yerel").put("model", "kural-yorumcu-1").put("confidence", confidence)
                .put("fallback", false).put("imageCount", frames.size)
                .put("reasoning", JSONObject().put("intentLabel", intent).put("sectionCount", sections.size)))
    }

    // --- live_frame.php ---

    private fun decodeImage(dataUri: String): java.awt.image.BufferedImage? = runCatching {
        val b64 = if (dataUri.startsWith("data:")) dataUri.substringAfter(",") else dataUri
        ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)))
    }.getOrNull()

    private fun liveFrame(b: JSONObject): JSONObject {
        val type = b.optString("type")
        if (kinds[type] == null) throw Fail(400, "Bilinmeyen fal türü.")
        val raw = b.optString("image")
        if (raw.isBlank()) throw Fail(400, "Görüntü gönderilmedi.")
        val img = decodeImage(raw) ?: return JSONObject().put("detected", false).put("valid", false).put("ready", false)
            .put("confidence", 0.0).put("status", "Görüntü okunamadı")
            .put("guidance", "Fotoğraf çözülemedi; kamerayı sabit tutup yeniden dene.")
            .put("features", JSONArray()).put("checks", JSONArray())
        val stepX = maxOf(1, img.width / 100)
        val stepY = maxOf(1, img.height / 100)
        var sum = 0.0; var sumSq = 0.0; var n = 0
        for (y in 0 until img.height step stepY) for (x in 0 until img.width step stepX) {
            val rgb = img.getRGB(x, y)
            val l = 0.299 * (rgb shr 16 and 0xff) + 0.587 * (rgb shr 8 and 0xff) + 0.114 * (rgb and 0xff)
            sum += l; sumSq += l * l; n++
        }
        val luma = sum / n
        val contrast = Math.sqrt(maxOf(0.0, sumSq / n - luma * luma))
        val lightOk = luma in 40.0..220.0
        val sizeOk = minOf(img.width, img.height) >= 64
        val ready = lightOk && sizeOk
        val (status, guidance) = when {
            luma < 40 -> "Görüntü çok karanlık" to "Daha aydınlık bir yere geç."
            luma > 220 -> "Görüntü çok parlak" to "Işığı azalt ya da doğrudan ışıktan uzaklaş."
            !sizeOk -> "Görüntü çok küçük" to "Kamerayı yaklaştır; görüntünün kısa kenarı en az 64 piksel olmalı."
            type == "coffee" -> "Kare hazır" to "Kare iyi görünüyor; fincanı sabit tutup çekebilirsin."
            type == "palm" -> "Kare hazır" to "Kare iyi görünüyor; avucunu açık tutup çekebilirsin."
            else -> "Kare hazır" to "Kare iyi görünüyor; çekebilirsin."
        }
        val confidence = (0.4 + (if (lightOk) 0.3 else 0.0) + (if (sizeOk) 0.2 else 0.0) + minOf(contrast, 40.0) / 400)
            .let { Math.round(it * 100) / 100.0 }
        val contrastLabel = when { contrast < 15 -> "düşük"; contrast < 45 -> "orta"; else -> "yüksek" }
        return JSONObject().put("detected", true).put("valid", ready).put("ready", ready).put("confidence", confidence)
            .put("status", status).put("guidance", guidance)
            .put("insight", "Ortalama parlaklık ${luma.toInt()}/255, boyut ${img.width}×${img.height} piksel, kontrast $contrastLabel.")
            .put("features", JSONArray(listOf("Parlaklık ${luma.toInt()}", "${img.width}×${img.height} piksel", "Kontrast $contrastLabel")
                .map { JSONObject().put("label", it) }))
            .put("checks", JSONArray(listOf(
                JSONObject().put("key", "light").put("label", "Işık dengesi").put("ok", lightOk),
                JSONObject().put("key", "size").put("label", "Görüntü boyutu").put("ok", sizeOk),
            )))
    }

    // --- feedback.php, report.php ---

    private fun ownReading(u: Account, b: JSONObject): Reading =
        readings[b.optLong("reading_id", -1)]?.takeIf { it.userId == u.id } ?: throw Fail(400, "Fal bulunamadı.")

    private fun feedback(u: Account, b: JSONObject): JSONObject {
        val rating = b.optInt("rating", 0)
        if (rating !in 1..5) throw Fail(400, "Puan 1 ile 5 arasında olmalı.")
        val r = ownReading(u, b)
        feedback.add(JSONObject().put("reading_id", r.id).put("rating", rating).put("reason", b.optString("reason")))
        return JSONObject()
    }

    private fun report(u: Account, b: JSONObject): JSONObject {
        val r = ownReading(u, b)
        reports.add(JSONObject().put("reading_id", r.id).put("reason", b.optString("reason")))
        return JSONObject()
    }

    // --- ritual.php ---

    private fun ritualStatus(u: Account): JSONObject {
        val done = u.lastRitualDay == today()
        val streak = streakOf(u)
        val message = when {
            done -> "Bugünün ritüelini yaptın. Serin: $streak gün."
            streak > 0 -> "Serini sürdürmek için bugünün ritüelini yap."
            else -> "Günün ritüeli seni bekliyor."
        }
        return JSONObject().put("streak", streak).put("checkedInToday", done).put("message", message)
    }

    private fun ritualCheckIn(u: Account): JSONObject {
        val today = today()
        if (u.lastRitualDay == today) {
            return JSONObject().put("streak", u.streak).put("already", true).put("message", "Bugünün ritüelini zaten yaptın.")
        }
        u.streak = if (u.lastRitualDay == today.minusDays(1)) u.streak + 1 else 1
        u.lastRitualDay = today
        u.lastRitualAt = now()
        return JSONObject().put("streak", u.streak).put("already", false)
            .put("message", "Günün ritüeli tamam. Serin: ${u.streak} gün.")
    }

    // --- billing.php, update.php ---

    private fun billing(u: Account): JSONObject {
        val p = JSONArray(packs.values.map {
            JSONObject().put("key", it.key).put("label", it.label).put("credits", it.credits).put("price", it.price).put("note", it.note)
        })
        val o = JSONArray(orders.filter { it.userId == u.id }.sortedByDescending { it.id }.map {
            JSONObject().put("Id", it.id).put("PackageKey", it.pkg.key).put("Credits", it.pkg.credits)
                .put("Price", it.pkg.price).put("Status", "pending").put("CreatedAt", it.createdAt)
        })
        return JSONObject().put("packages", p).put("orders", o)
    }

    /** Orders stay pending for ever: this stand-in never takes a payment and never adds credits. */
    private fun order(u: Account, b: JSONObject): JSONObject {
        val pkg = packs[b.optString("package")] ?: throw Fail(400, "Bilinmeyen paket.")
        val o = Order(nextOrderId++, u.id, pkg, now())
        orders.add(o)
        return JSONObject().put("order", JSONObject().put("id", o.id).put("package", pkg.key).put("credits", pkg.credits)
            .put("price", pkg.price).put("status", "pending").put("createdAt", o.createdAt))
    }

    private fun updateInfo(): JSONObject {
        val r = release
        return JSONObject().put("release", JSONObject().put("versionCode", r.versionCode).put("versionName", r.versionName)
            .put("notes", r.notes).put("size", r.size).put("url", r.url))
    }

    // --- zodiac ---

    private fun zodiacOf(d: LocalDate): String {
        val md = d.monthValue * 100 + d.dayOfMonth
        val starts = listOf(120 to "Kova", 219 to "Balık", 321 to "Koç", 420 to "Boğa", 521 to "İkizler", 621 to "Yengeç",
            723 to "Aslan", 823 to "Başak", 923 to "Terazi", 1023 to "Akrep", 1122 to "Yay", 1222 to "Oğlak")
        return starts.lastOrNull { md >= it.first }?.second ?: "Oğlak"
    }

    private fun elementOf(sign: String): String = when (sign) {
        "Koç", "Aslan", "Yay" -> "Ateş"
        "Boğa", "Başak", "Oğlak" -> "Toprak"
        "İkizler", "Terazi", "Kova" -> "Hava"
        else -> "Su"
    }

    private fun friendly(a: String, b: String): Boolean =
        setOf(elementOf(a), elementOf(b)).let { it == setOf("Ateş", "Hava") || it == setOf("Toprak", "Su") }
}

/** Starts a stand-in on 127.0.0.1 at args[0] (default 8765) and keeps running until killed. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8765
    ReadingsServer(port).start()
    println("Readings stand-in listening on http://127.0.0.1:$port/api/")
    Thread.currentThread().join()
}
