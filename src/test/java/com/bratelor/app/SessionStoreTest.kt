/*
 * Checks SessionStore against the Robolectric application context. A saved token, user and reading
 * read back equal to what was saved. A blank token counts as no session, and clear() removes the
 * cached readings along with the token and user.
 */
package com.bratelor.app

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bratelor.app.data.ReadingDetail
import com.bratelor.app.data.SessionStore
import com.bratelor.app.data.User
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SessionStoreTest {
    private val store = SessionStore(ApplicationProvider.getApplicationContext())
    private val user = User(3, "Ece Kaya", "e@o.com", 5, "mistik", null, "1994-04-02", 2, "2026-03-12")
    private val reading = ReadingDetail(9, "dream", "Rüya Tabiri", null, null, "2026-03-12T10:00:00Z")

    @Test
    fun sessionAndReadingComeBack() {
        store.save("tok", user)
        store.saveReading(reading)
        assertEquals("tok", store.token())
        assertEquals(user, store.cacheUser())
        assertEquals(reading, store.cachedReading(9))
        // Only reading 9 was saved, so any other id gives null.
        assertNull(store.cachedReading(8))
    }

    @Test
    fun blankTokenIsNoSession() {
        store.save(" ", user)
        assertNull(store.token())
        // With no session, the update is not stored, so the cached user keeps the 5 credits it was
        // saved with.
        store.updateUser(user.copy(credits = 0))
        assertEquals(5, store.cacheUser()!!.credits)
    }

    @Test
    fun clearRemovesCachedReadings() {
        store.save("tok", user)
        store.saveReading(reading)
        store.clear()
        assertNull(store.token())
        assertNull(store.cacheUser())
        assertNull(store.cachedReading(9))
    }
}
