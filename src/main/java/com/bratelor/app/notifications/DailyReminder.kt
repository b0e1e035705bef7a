package com.bratelor.app.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Günlük ritüele odaklanan nazik bir hatırlatıcı. Bildirim yalnızca kullanıcı
 * açtıysa ve (Android 13+ için) bildirim izni verilmişse gider.
 *
 * WorkManager periyodik bir işle her gün akşam 20:00 civarında tetiklenir; iş,
 * gönderim anında kapalıysa kendini atlar.
 */
object DailyReminder {
    private const val PREFS = "fal_prefs"
    private const val KEY_ENABLED = "daily_reminder"
    private const val WORK_NAME = "daily_ritual_reminder"
    /** The worker posts its notification on this channel. */
    internal const val CHANNEL_ID = "daily_ritual"

    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_ENABLED, false)

    /** Tercihi kaydeder; açıksa tekrarlayan işi kurar, kapalıysa iptal eder. */
    fun setEnabled(context: Context, enabled: Boolean) {
        // The flag is what the worker reads at send time, so turning it off silences any run that
        // is already queued, even before cancel takes effect.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_ENABLED, enabled).apply()
        if (enabled) schedule(context) else cancel(context)
    }

    /** Hatırlatıcı açıkken işi yeniden kurar. */
    fun ensureScheduled(context: Context) {
        if (isEnabled(context)) schedule(context)
    }

    fun schedule(context: Context) {
        // Bir sonraki 20:00'a kadar geçen gecikme; o an 20:00'ı geçtiyse yarın.
        val now = Calendar.getInstance()
        val target = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 20)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            // Strictly before, so a target equal to now stays today and is caught by the
            // one-minute floor.
            if (before(now)) add(Calendar.DAY_OF_YEAR, 1)
        }
        // The target keeps the current milliseconds, so at exactly 20:00:00 the delay is a few
        // milliseconds or zero; this floor pushes it to one minute. At 19:30 the delay is 30
        // minutes; at 20:15 it is 23 h 45 min.
        val delayMs = (target.timeInMillis - now.timeInMillis).coerceAtLeast(60_000L)

        val request = PeriodicWorkRequest.Builder(DailyReminderWorker::class.java, 1, TimeUnit.DAYS)
            .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
            .build()
        // There is only one job under WORK_NAME. Calling again, for example from ensureScheduled,
        // updates that job instead of adding a second one.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            request,
        )
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }

    /** Android 13+ için bildirim izni var mı? Altında her zaman true. */
    fun canNotify(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED

    /** Bildirim kanalını (idempotent) oluşturur. */
    fun createChannel(context: Context) {
        // Channels exist only from API 26. Below that, the builder ignores the channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Günlük ritüel",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = "Günün ritüelini ve enerjini hatırlatan nazik bildirim."
        }
        manager.createNotificationChannel(channel)
    }
}
