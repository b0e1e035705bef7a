/*
 * Drives the app's Compose screens from start to finish against the ReadingsServer held in
 * Stand.server. Each test taps labelled controls and waits for the texts built from the server's
 * answers. seed() signs in one account per test. Only for tests whose names start with "saved", it
 * also raises that account's credits and creates two dream readings, so those tests begin with a
 * filled history.
 */
package com.bratelor.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.*
import com.bratelor.app.data.ApiClient
import com.bratelor.stub.ReadingsServer
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.robolectric.Shadows.shadowOf

class ReadingFlowTest : AppTest() {
    /**
     * A lower order makes this rule wrap the rules with a higher order, so methodName is already
     * set when the inner rules start.
     */
    @get:Rule(order = -2) val name = TestName()
    private var token = ""
    private val q1 = "Denizde kocaman balinalar vardı"
    private val q2 = "Uçan bir kuş gördüm"

    override fun seed() {
        token = signedIn()
        if (!name.methodName.startsWith("saved")) return
        // The stand-in starts every account at 3 credits and has no top-up: give this one 6 for two readings.
        (ReadingsServer::class.java.getDeclaredField("users").apply { isAccessible = true }.get(Stand.server) as Map<*, *>)
            .values.last()!!.let { it.javaClass.getDeclaredField("credits").apply { isAccessible = true }.setInt(it, 6) }
        // Each dream reading costs 3 credits on ReadingsServer, so the 6 set above are spent down
        // to 0. Reading ids follow creation order, so q1 gets the lower id and q2 the higher one.
        listOf(q1, q2).forEach { ApiClient.createReading(token, "dream", it, null, null, emptyList()) }
    }

    @Test
    fun ritualCheckInRaisesStreak() {
        waitText("0 gün seri")
        tap("Bugünün ritüelini yap")
        waitText("1 gün seri")
        waitText("Günün ritüeli tamam. Serin: 1 gün.")
    }

    @Test
    fun dreamReadingNeedsQuestionThenIsSaved() {
        tap("Rüya Tabiri")
        tap("Falıma Bak")
        waitText("Rüyanı anlatman gerekiyor.")
        // The tap with an empty question must leave no reading on the account.
        assertTrue(ApiClient.me(token).readings.isEmpty())
        compose.onNode(hasSetTextAction()).performTextInput(q1)
        tap("Falıma Bak")
        waitText("YORUMUN HAZIR")
        // The headline keyword is the longest word of q1 that has at least 3 letters and is not a
        // stop word. balinalar has 9 letters against 7 for Denizde and kocaman, so it is chosen.
        waitText("Rüya Tabiri: “balinalar” için")
        // A new account starts with 3 credits and a dream reading costs 3, which leaves 0.
        waitText("✦ 0 jeton")
        tap("Geçmişe Git")
        waitText("Fal Geçmişi")
        waitText(q1, substring = false)
    }

    @Test
    fun shortOfCreditsOffersPackages() {
        tap("Doğum Haritası")
        waitText("Jeton yükle")
        tap("Falıma Bak")
        // Astrology costs 5 credits against the 3 the account holds, so the server refuses and the
        // shortage text appears.
        waitText("Krediniz Yetersiz")
        tap("Kredi Yükle")
        // Robolectric records started activities instead of launching them, so the next one
        // recorded is the view intent that Kredi Yükle opened.
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.contains("#paketler"))
        compose.onAllNodesWithText("Krediniz Yetersiz").assertCountEquals(0)
    }

    @Test
    fun savedReadingTakesFeedbackAndReport() {
        tap(q1)
        waitText("YORUMUN HAZIR")
        // The first node showing 4 is taken as the rating choice. The server accepts ratings from
        // 1 to 5, and only for the account's own reading.
        compose.onAllNodesWithText("4")[0].performScrollTo().performClick()
        tap("Geri bildirimi gönder")
        waitText("Geri bildirimin için teşekkürler.")
        tap("Bu yorumu bildir")
        tap("Zararlı yönlendirme")
        waitText("Bildirimin alındı. İçerik ekibi inceleyecek.")
    }

    @Test
    fun savedReadingsListAndOpenOffline() {
        tap("Geçmiş")
        waitText("Fal Geçmişi")
        waitText(q2)
        tap(q1)
        waitText("YORUMUN HAZIR")
        tap("‹ Geri")
        // stop() keeps every account and reading. Restarting in finally leaves the server running
        // for later tests even when an assertion here fails.
        Stand.server.stop()
        try {
            // q2 was never opened, so no copy of it is kept and the failed request shows the
            // connection message.
            tap(q2)
            waitText("İnternet bağlantını kontrol et ve tekrar dene.")
            // q1 was opened above while the server was still running, so its saved copy can be
            // shown now.
            tap(q1)
            waitText("YORUMUN HAZIR")
            waitText("Bağlantı yok; kayıtlı yorum gösteriliyor.")
        } finally {
            Stand.server.start()
        }
    }
}
