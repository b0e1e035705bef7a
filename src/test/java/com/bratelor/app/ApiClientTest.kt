package com.bratelor.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bratelor.app.data.*
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ApiClientTest {
    /**
     * Stand.server must stop first, because the replacement binds the same port taken from
     * ApiClient.BASE_URL. A backlog of 0 lets HttpServer choose its default.
     */
    private fun <T> serve(status: Int, body: String, block: () -> T): T {
        Stand.server.stop()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", URI(ApiClient.BASE_URL).port), 0)
        s.createContext("/") { ex ->
            val b = body.toByteArray()
            // The length is the UTF-8 byte count, not the character count, so Turkish letters are
            // not cut off. For an empty body the length is 0, which HttpServer sends as chunked
            // with no data.
            ex.sendResponseHeaders(status, b.size.toLong()); ex.responseBody.use { it.write(b) }
        }
        s.start()
        try { return block() } finally { s.stop(0); Stand.server.start() }
    }

    /**
     * If me succeeds, casting the null to ApiException throws. Any other exception type fails the
     * cast. Either way the test fails.
     */
    private fun failure(status: Int, body: String) =
        serve(status, body) { runCatching { ApiClient.me("t") }.exceptionOrNull() as ApiException }

    @Test
    fun replyWithoutOkFailsWithStatusMessage() {
        // The reply has status 200 but no ok flag, so the test expects a failure carrying the
        // status-based connection message.
        val e = failure(200, """{"user":{"id":1}}""")
        assertEquals(200, e.status)
        assertEquals("Bağlantı hatası (200).", e.message)
    }

    @Test
    fun blankErrorFallsBackToStatusMessages() {
        // An error of a single space counts as blank. 401 and 402 get fixed texts, and 429 with an
        // empty body and 500 with a non-JSON body get the same fallback treatment.
        val blank = """{"ok":false,"error":" "}"""
        assertEquals("Oturum süresi doldu. Lütfen tekrar giriş yap.", failure(401, blank).message)
        assertEquals("Yetersiz jeton.", failure(402, blank).message)
        assertEquals("Çok fazla deneme. Biraz sonra tekrar dene.", failure(429, "").message)
        assertEquals("Bağlantı hatası (500).", failure(500, "<html>").message)
    }

    @Test
    fun serverErrorTextWins() {
        // Any non-blank server error text replaces the status message, while the status stays 402.
        val e = failure(402, """{"ok":false,"error":"Bu fal için 5 jeton gerekiyor."}""")
        assertEquals(402, e.status)
        assertEquals("Bu fal için 5 jeton gerekiyor.", e.message)
    }

    @Test
    fun parseUserReadsAlternativeKeys() {
        // Lower-case zodiac is null and birthDate is empty, so the capitalised keys must fill
        // them. With no plan key given, the plan is expected to be "free".
        val o = JSONObject("""{"Id":7,"DisplayName":"Ece","Email":"e@o.com","Credits":9,
            "zodiac":null,"ZodiacSign":"Koç","birthDate":"","BirthDate":"1994-04-02"}""")
        assertEquals(User(7, "Ece", "e@o.com", 9, "free", "Koç", "1994-04-02"), ApiClient.parseUser(o))
    }

    @Test
    fun billingOrdersReadBothSpellings() {
        // One order uses capitalised keys and the other lower-case; both must give equal
        // PaymentOrder values. billing returns a pair whose second part is the order list.
        val orders = serve(200, """{"ok":true,"orders":[
            {"Id":1,"PackageKey":"mistik","Credits":60,"Price":199.9,"Status":"paid","CreatedAt":"d1"},
            {"id":2,"packageKey":"populer","credits":25,"price":99.9,"status":"pending","createdAt":"d2"}]}""") {
            ApiClient.billing("t").second
        }
        assertEquals(listOf(PaymentOrder(1, "mistik", 60, 199.9, "paid", "d1"),
            PaymentOrder(2, "populer", 25, 99.9, "pending", "d2")), orders)
    }

    @Test
    fun meReadsCapitalisedReadingKeys() {
        // The bare number 7 in readings must be skipped. A JSON null Question must stay null. The
        // label "Tarot" is derived from the type.
        val me = serve(200, """{"ok":true,"user":{"id":1,"name":"Ece"},"readings":[7,
            {"Id":5,"Type":"tarot","Question":null,"CreatedAt":"c","CreditsSpent":4,"Status":"completed"}]}""") {
            ApiClient.me("t")
        }
        assertEquals(listOf(ReadingSummary(5, "tarot", "Tarot", null, "c", 4, "completed")), me.readings)
    }

    @Test
    fun parseReadingScoreAndReasoning() {
        // score and ai are spliced in as raw JSON, so a literal null and nested objects can be
        // tried.
        fun parse(score: String, ai: String) = ApiClient.parseReadingJson(JSONObject("""{"id":3,"type":"love",
            "result":{"score":$score,"sections":[{"title":"a","text":"b"},{"title":"c","text":"d"}],"ai":$ai}}"""))
        // A score of 0 must stay 0, not become null. The reasoning block supplies the intent label
        // and a section count of 4, and it sets the last flag. Type love gets the label "Aşk
        // Uyumu".
        val deep = parse("0", """{"provider":"p","reasoning":{"intentLabel":"Aşk","sectionCount":4}}""")
        assertEquals("Aşk Uyumu", deep.typeLabel)
        assertEquals(0, deep.result!!.score)
        assertEquals(AiInfo("p", "", null, false, 0, "Aşk", 4, true), deep.result!!.ai)
        // Without reasoning, the intent is null, the section count falls back to the two sections
        // given, and confidence 0.5 is kept.
        val plain = parse("null", """{"provider":"p","confidence":0.5}""")
        assertNull(plain.result!!.score)
        assertEquals(AiInfo("p", "", 0.5, false, 0, null, 2, false), plain.result!!.ai)
    }

    @Test
    fun readingJsonRoundTrip() {
        // Every field is filled, so the round trip shows readingToJson writes everything
        // parseReadingJson reads back.
        val r = ReadingDetail(4, "coffee", "Kahve Falı", "Ne var?", FortuneResult("h", "i", 72,
            listOf(FortuneSection("t", "x")), "d", listOf("e1"), AiInfo("p", "m", null, true, 2, null, 1, false)), "c")
        assertEquals(r, ApiClient.parseReadingJson(ApiClient.readingToJson(r)))
    }
}
