/*
 * Runs as the periodic job that DailyReminder enqueues and posts one reminder notification, which
 * opens MainActivity when tapped. It checks the saved toggle and the notification permission again
 * on every run, so a job that is still scheduled stays silent once either is off. It creates the
 * channel before building the notification. Every path returns success, including skips and a
 * SecurityException, so no run is marked failed.
 */
package com.bratelor.app.notifications

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bratelor.app.MainActivity
import com.bratelor.app.R

/** Periyodik tetikleyici: hâlâ açık ve izin varsa kısa bir ritüel hatırlatması yollar. */
class DailyReminderWorker(
    context: Context,
    params: WorkerParameters,
) : Worker(context, params) {

    @SuppressLint("MissingPermission") // izin canNotify ile denetlendikten sonra yollanıyor
    override fun doWork(): Result {
        val appContext = applicationContext
        // Toggle kapatıldıysa veya izin alınmadıysa doğal olarak susuyoruz.
        if (!DailyReminder.isEnabled(appContext) || !DailyReminder.canNotify(appContext)) {
            return Result.success()
        }
        // The channel must exist on Android O and later before anything is posted to CHANNEL_ID;
        // creating it again on each run does no harm.
        DailyReminder.createChannel(appContext)

        val tapIntent = Intent(appContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across runs, and
        // FLAG_IMMUTABLE keeps the intent from being altered.
        val pending = PendingIntent.getActivity(
            appContext,
            0,
            tapIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(appContext, DailyReminder.CHANNEL_ID)
            .setSmallIcon(R.drawable.emblem)
            .setContentTitle("Günün ritüeli seni bekliyor")
            .setContentText("Üç dakikalık bir mola; fincanına ve iç sesine alan aç.")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()

        return try {
            // With a fixed ID, a new reminder replaces an earlier one that is still showing
            // instead of adding a second one.
            NotificationManagerCompat.from(appContext).notify(NOTIFICATION_ID, notification)
            Result.success()
        } catch (_: SecurityException) {
            // İzin gönderim anında iptal edildi — sessizce geç.
            Result.success()
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 1201
    }
}
