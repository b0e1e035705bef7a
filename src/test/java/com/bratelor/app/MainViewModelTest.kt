package com.bratelor.app

import androidx.lifecycle.ViewModelProvider
import com.bratelor.app.data.ApiClient
import com.bratelor.app.data.ReadingDetail
import com.bratelor.app.data.SessionStore
import org.junit.Assert.*
import org.junit.Test

class MainViewModelTest : AppTest() {
    private lateinit var token: String
    private val vm get() = ViewModelProvider(compose.activity)[MainViewModel::class.java]
    override fun seed() { token = signedIn() }

    private fun run(call: MainViewModel.() -> Unit) {
        // Waiting for boot first keeps its own requests from overlapping the call under test.
        compose.waitUntil(15_000) { !vm.state.booting }
        compose.runOnUiThread { vm.call() }
        compose.waitUntil(15_000) { !vm.state.working }
    }

    @Test
    fun expiredSessionSignsOut() {
        compose.waitUntil(15_000) { !vm.state.booting }
        // Sessions are dropped after boot, so the expiry is met on the refresh.
        Stand.server.forgetSessions()
        run { refreshHistory() }
        compose.waitUntil(15_000) { vm.state.user == null }
        assertNull(SessionStore(context).token())
        assertEquals("Oturum süresi doldu. Lütfen tekrar giriş yap.", vm.state.error)
    }

    @Test
    fun onlyPaymentRequiredFlagsCredits() {
        // The account has 3 credits. The test expects the server to refuse astrology, which sets
        // the flag and leaves the balance at 3.
        run { createReading("astrology", "", "1994-04-02", null) }
        assertTrue(vm.state.insufficientCredits)
        assertEquals(3, vm.state.user!!.credits)
        // "kahve" is no known type key (ModelsTest shows fortuneTypeByKey returns null for it).
        // This failure must clear the flag.
        run { createReading("kahve", "", null, null) }
        assertFalse(vm.state.insufficientCredits)
    }

    @Test
    fun failedReadingKeepsItsErrorThroughQuietRefresh() {
        // The clock stands, so no snackbar clears the error: only the quiet refresh could.
        compose.mainClock.autoAdvance = false
        compose.waitUntil(15_000) { !vm.state.booting }
        // A reading only the server knows yet: the quiet refresh after the failure brings it.
        ApiClient.createReading(token, "dream", "Uçtuğumu gördüm", null, null, emptyList())
        run { createReading("astrology", "", "1994-04-02", null) }
        // A non-empty history shows the refresh has run. The error must still hold the combined
        // credit text.
        compose.waitUntil(15_000) { vm.state.history.isNotEmpty() }
        assertEquals("Yetersiz jeton. Bu fal için 5 jeton gerekiyor.", vm.state.error)
    }

    @Test
    fun cachedReadingOnlyWhenOffline() {
        val store = SessionStore(context)
        // Reading 9999 exists only in the local cache. While the server is up, the server's answer
        // wins and the reading is not found.
        store.saveReading(ReadingDetail(9999, "dream", "Rüya Tabiri", null, null, ""))
        run { openReading(9999) }
        waitText("Fal bulunamadı.")
        assertNull(vm.state.currentReading)
        val mine = ApiClient.createReading(token, "dream", "Uçtuğumu gördüm", null, null, emptyList()).second
        store.saveReading(mine)
        // With the server down, the cached copy and the offline note are shown. finally restarts
        // the server for later tests.
        Stand.server.stop()
        try {
            run { openReading(mine.id) }
            waitText(mine.result!!.headline)
            waitText("Bağlantı yok; kayıtlı yorum gösteriliyor.")
        } finally { Stand.server.start() }
    }
}
