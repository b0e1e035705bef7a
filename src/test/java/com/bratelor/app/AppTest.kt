package com.bratelor.app

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bratelor.app.data.ApiClient
import com.bratelor.app.data.SessionStore
import com.bratelor.stub.ReadingsServer
import java.net.URI
import java.util.UUID
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** The stand-in server of stubs/server, on the address the fal.api.base setting gives ApiClient. */
object Stand {
    val server: ReadingsServer by lazy { ReadingsServer(URI(ApiClient.BASE_URL).port).also { it.start() } }
}

/**
 * Starts MainActivity as the program joins it (FalApp, MainViewModel, ApiClient, SessionStore) against the
 * stand-in server; [seed] runs before the activity starts.
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            Stand.server.start()
            // AndroidViewModelFactory keeps the first test's Application in a static; each test has its own.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            // Robolectric does not run androidx.startup's provider: WorkManager gets its test set-up here.
            WorkManagerTestInitHelper.initializeTestWorkManager(context)
            seed()
        }
    }).around(compose)

    open fun seed() {}

    fun onboarded() = context.getSharedPreferences("fal_prefs", Context.MODE_PRIVATE)
        .edit().putBoolean("onboarded", true).commit()

    /** Registers a fresh user on the server and stores its session, as a past sign-in would. */
    fun signedIn(password: String = "gizli-sifre1"): String {
        onboarded()
        val auth = ApiClient.register("Ayşe Yıldız", "u${UUID.randomUUID()}@ornek.com", password, "1994-04-02")
        SessionStore(context).save(auth.token, auth.user)
        return auth.token
    }

    fun waitText(text: String, substring: Boolean = true) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    fun tap(text: String) {
        waitText(text)
        compose.onAllNodesWithText(text, substring = true)[0].apply { runCatching { performScrollTo() } }.performClick()
    }
}
