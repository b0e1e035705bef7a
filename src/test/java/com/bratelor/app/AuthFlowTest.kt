package com.bratelor.app

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.bratelor.app.data.ApiClient
import com.bratelor.app.data.ApiException
import com.bratelor.app.data.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * hasText matches the whole text here, because substring defaults to false.
 */
private fun AppTest.shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

private fun AppTest.signInPage() {
    waitText("Tekrar hoş geldin")
    assertNull(SessionStore(context).token())
}

class SignUpTest : AppTest() {
    override fun seed() { onboarded() }

    @Test
    fun signUpReachesHomeWithThreeCredits() {
        tap("Üye Ol")
        // Fields are taken in on-screen order: name, e-mail, password.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("Deniz Kaya")
        fields[1].performTextInput("deniz${System.nanoTime()}@ornek.com")
        // A four-letter password trips the length rule first. The terms rule is only reached once
        // the password is valid.
        fields[2].performTextInput("kisa")
        tap("Ücretsiz Üye Ol")
        waitText("Şifren en az 8 karakter olmalı.")
        fields[2].performTextClearance()
        fields[2].performTextInput("gizli-sifre1")
        tap("Ücretsiz Üye Ol")
        waitText("Devam etmek için kullanım koşullarını kabul et.")
        // onNode requires exactly one toggleable node on the sign-up form.
        compose.onNode(isToggleable()).performClick()
        tap("Ücretsiz Üye Ol")
        waitText("Merhaba, Deniz")
        // A fresh account is expected to start with 3 credits.
        assertTrue(shown("✦ 3 jeton"))
    }
}

class OnboardingTest : AppTest() {
    @Test
    fun pagesThenSignInAndNextStartSkipsThem() {
        waitText("Fincanında saklı")
        tap("Devam")
        waitText("Yapay zekâ hızı")
        tap("Devam")
        waitText("Jetonlar senin")
        tap("Ritüele Başla")
        waitText("Tekrar hoş geldin")
        // Finishing onboarding must persist the onboarded flag.
        assertTrue(context.getSharedPreferences("fal_prefs", Context.MODE_PRIVATE).getBoolean("onboarded", false))
        // A fresh launch after closing the first scenario shows that the stored flag is honoured
        // at start.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitText("Tekrar hoş geldin")
            assertTrue(!shown("Atla"))
        }
    }
}

class SignInTest : AppTest() {
    /**
     * A per-instance address, registered in seed before the activity starts.
     */
    val email = "giris${System.nanoTime()}@ornek.com"
    override fun seed() {
        onboarded()
        ApiClient.register("Elif Demir", email, "dogru-sifre1", null)
    }

    @Test
    fun wrongPasswordShowsServerErrorRightOneReachesHome() {
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(email)
        fields[1].performTextInput("yanlis-sifre")
        // More than one node reads "Giriş Yap", and the last one is clicked as the submit button.
        compose.onAllNodesWithText("Giriş Yap").onLast().performClick()
        waitText("E-posta veya şifre hatalı.")
        fields[1].performTextClearance()
        fields[1].performTextInput("dogru-sifre1")
        compose.onAllNodesWithText("Giriş Yap").onLast().performClick()
        waitText("Merhaba, Elif")
    }
}

class StoredSessionTest : AppTest() {
    override fun seed() {
        // The session was saved before this reading spent the credits. The stored user therefore
        // still has its registration balance, and "✦ 0 jeton" on home can only come from the
        // server.
        ApiClient.createReading(signedIn(), "dream", "Uçtuğumu gördüm", null, null, emptyList())
    }

    @Test
    fun tokenIsCheckedAndHomeShowsServerData() {
        waitText("Kayıtlı fallar")
        assertTrue(shown("Merhaba, Ayşe"))
        assertTrue(shown("✦ 0 jeton"))
    }
}

class RevokedSessionTest : AppTest() {
    override fun seed() {
        signedIn()
        // Tokens are forgotten after saving, so the app meets an unknown token at its very start.
        Stand.server.forgetSessions()
    }

    /**
     * The startup token check must clear the rejected session and land on sign-in.
     */
    @Test
    fun unknownTokenSignsOut() = signInPage()
}

class SignOutTest : AppTest() {
    lateinit var token: String
    override fun seed() { token = signedIn() }

    @Test
    fun signOutFromProfile() {
        tap("Profil")
        tap("Çıkış Yap")
        // This text differs from the previous tap only in the case of one letter. Because the
        // match is case-sensitive, a different node is clicked.
        tap("Çıkış yap")
        signInPage()
        // The old token must now be refused by the server too, not only forgotten locally.
        assertEquals(401, assertThrows(ApiException::class.java) { ApiClient.me(token) }.status)
    }
}

class ExpiredSessionTest : AppTest() {
    override fun seed() { signedIn() }

    @Test
    fun refreshWithExpiredTokenReturnsToSignIn() {
        waitText("Merhaba, Ayşe")
        // Sessions are dropped only after home has loaded, so the expiry is met by the history
        // refresh rather than by startup.
        Stand.server.forgetSessions()
        tap("Geçmiş")
        tap("Yenile")
        signInPage()
        assertTrue(shown("Oturum süresi doldu. Lütfen tekrar giriş yap."))
    }
}
