package com.bratelor.app

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.bratelor.app.data.ApiClient
import com.bratelor.app.data.SessionStore
import com.bratelor.app.data.formatSize
import com.bratelor.app.notifications.DailyReminderWorker
import com.bratelor.stub.ReadingsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

abstract class ProfileBase : AppTest() {
    lateinit var token: String
    override fun seed() { token = signedIn() }

    fun profile() { waitText("Merhaba, Ayşe"); tap("Profil"); waitText("JETON BAKİYESİ") }

    /**
     * Index i is the i-th editable node when fill runs. Replacement drops any text already typed.
     */
    fun fill(vararg texts: String) =
        texts.forEachIndexed { i, t -> compose.onAllNodes(hasSetTextAction())[i].performTextReplacement(t) }

    fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
}

class TopUpTest : ProfileBase() {
    @Test
    fun packagesLoadAndOrderStaysPending() {
        profile()
        tap("Jeton yükle")
        waitText("Mistik")
        assertTrue(shown("Başlangıç") && shown("25 jeton · 99 ₺"))
        // The request creates an order that stays pending. The server balance stays 3, and the
        // screen still shows an exact "3".
        tap("Talep oluştur")
        waitText("10 jeton · Onay bekliyor")
        assertEquals(3, ApiClient.me(token).user.credits)
        assertTrue(compose.onAllNodes(hasText("3", substring = false)).fetchSemanticsNodes().isNotEmpty())
    }
}

class UpdateCheckTest : ProfileBase() {
    @Test
    fun newerReleaseOpensDialogCurrentOneToasts() {
        val old = Stand.server.release
        try {
            // Version code 99 with a 5,242,880-byte download. The expected size label comes from
            // formatSize instead of a fixed string.
            Stand.server.release = ReadingsServer.Release(99, "9.9.0", "Yeni ritüeller.", 5_242_880L, "http://127.0.0.1/fal-9.9.0.apk")
            profile()
            tap("Güncellemeyi Kontrol Et")
            waitText("Yeni sürüm: 9.9.0")
            assertTrue(shown("Yeni ritüeller.") && shown("İndirme boyutu: ${formatSize(5_242_880L)}"))
            // Several nodes can read exactly "Güncelle"; the first is clicked.
            compose.onAllNodesWithText("Güncelle").onFirst().performClick()
            // Robolectric records the started activity, which must be a view of the download URL.
            val intent = shadowOf(context as Application).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("http://127.0.0.1/fal-9.9.0.apk", intent.dataString)
            // Version code 15 is expected not to count as newer, so only a toast appears.
            Stand.server.release = old.copy(versionCode = 15)
            tap("Güncellemeyi Kontrol Et")
            // Each poll first lets the UI settle, then reads the latest toast.
            compose.waitUntil(15_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Uygulaman güncel." }
            assertTrue(!shown("Yeni sürüm"))
        } finally {
            Stand.server.release = old
        }
    }
}

class ReminderTest : ProfileBase() {
    override fun seed() {
        super.seed()
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * single requires exactly one job under the reminder's unique name.
     */
    private fun work() = WorkManager.getInstance(context).getWorkInfosForUniqueWork("daily_ritual_reminder").get().single()

    @Test
    fun toggleSchedulesWorkThatNotifies() {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val nm = shadowOf(manager)
        profile()
        tap("Günlük hatırlatma: Kapalı")
        waitText("Günlük hatırlatma: Açık")
        assertEquals(WorkInfo.State.ENQUEUED, work().state)
        // Marking the delay as met runs the worker at once, and it posts one notification.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setInitialDelayMet(work().id)
        assertEquals("Günün ritüeli seni bekliyor",
            nm.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
        // Clearing here means the final empty check can only see notifications posted later.
        manager.cancelAll()
        tap("Günlük hatırlatma: Açık")
        waitText("Günlük hatırlatma: Kapalı")
        assertEquals(WorkInfo.State.CANCELLED, work().state)
        // The worker is run directly after disabling, and it is expected to post nothing.
        TestListenableWorkerBuilder<DailyReminderWorker>(context).build().doWork()
        assertTrue(nm.allNotifications.isEmpty())
    }
}

@Config(qualifiers = "w320dp-h1400dp") // wider dialogs with text fields never idle (robolectric#8460)
class PasswordChangeTest : ProfileBase() {
    @Test
    fun wrongCurrentFailsRightOneStoresNewToken() {
        profile()
        tap("Şifre Değiştir")
        // Fields in order: current password, new password, repetition.
        fill("yanlis-sifre", "yeni-sifre12", "yeni-sifre12")
        tap("Kaydet")
        waitText("Mevcut şifre hatalı.")
        tap("Şifre Değiştir")
        fill("gizli-sifre1", "yeni-sifre12", "yeni-sifre12")
        tap("Kaydet")
        waitText("Şifren güncellendi.")
        // A successful change stores a new token, and the server accepts it.
        val fresh = SessionStore(context).token()!!
        assertNotEquals(token, fresh)
        assertEquals("Ayşe Yıldız", ApiClient.me(fresh).user.name)
    }
}

@Config(qualifiers = "w320dp-h1400dp")
class DeleteAccountTest : ProfileBase() {
    @Test
    fun deletionSignsOut() {
        profile()
        tap("Hesabımı Sil")
        // The password, then the confirmation word the dialog asks for.
        fill("gizli-sifre1", "SIL")
        tap("Hesabı sil")
        waitText("Tekrar hoş geldin")
        // The token is cleared before the closing message is checked.
        assertEquals(null, SessionStore(context).token())
        waitText("Hesabın kapatıldı.")
    }
}
