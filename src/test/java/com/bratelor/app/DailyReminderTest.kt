/*
 * Checks DailyReminder's WorkManager scheduling under WorkManager's test set-up, which initWork
 * installs before each test. work reads every WorkInfo under the unique name
 * "daily_ritual_reminder". Enabling must enqueue one job delayed until the next 20:00, and
 * disabling must cancel it. ensureScheduled must enqueue nothing when the reminder was never
 * enabled.
 */
package com.bratelor.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.bratelor.app.notifications.DailyReminder
import java.util.Calendar
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DailyReminderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private fun work() = WorkManager.getInstance(context).getWorkInfosForUniqueWork("daily_ritual_reminder").get()

    @Before
    fun initWork() = WorkManagerTestInitHelper.initializeTestWorkManager(context)

    @Test
    fun enablingSchedulesNextEightPmAndDisablingCancels() {
        val now = System.currentTimeMillis()
        DailyReminder.setEnabled(context, true)
        // Next 20:00: at 21:30 today's 20:00 has passed, so a day is added and the delay is 22.5
        // h. At 19:00 the delay is 1 h.
        val eight = Calendar.getInstance().apply {
            timeInMillis = now; set(Calendar.HOUR_OF_DAY, 20); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
            if (timeInMillis < now) add(Calendar.DAY_OF_YEAR, 1)
        }
        val info = work().single()
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        // The expected delay is clamped to 1 minute to 24 hours, so 19:59:30 expects 60 s. The 5 s
        // tolerance covers time spent between now and scheduling.
        assertEquals((eight.timeInMillis - now).coerceIn(60_000L, 86_400_000L).toDouble(), info.initialDelayMillis.toDouble(), 5_000.0)
        DailyReminder.setEnabled(context, false)
        assertEquals(WorkInfo.State.CANCELLED, work().single().state)
    }

    @Test
    fun ensureScheduledDoesNothingWhenDisabled() {
        DailyReminder.ensureScheduled(context)
        assertTrue(work().isEmpty())
    }
}
