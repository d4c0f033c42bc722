/*
 * The app's notifications: the ongoing one of a manual sync or of field mode (channel "sync") and
 * the alert that asks to reconnect the account (channel "alerts"). Texts come from the string
 * resources; tapping one opens the app.
 */
package pt.pririvio.sync.sync

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import pt.pririvio.sync.MainActivity
import pt.pririvio.sync.R

object SyncNotifications {
    private const val CHANNEL_SYNC = "sync"
    private const val CHANNEL_ALERTS = "alerts"
    private const val ALERT_ID = 2

    /** Foreground notification of a manual sync. */
    fun syncInProgress(context: Context): Notification =
        builder(context, CHANNEL_SYNC, context.getString(R.string.notification_sync_running))
            .setOngoing(true)
            .build()

    /** Foreground notification of field mode, with its interval. */
    fun fieldMode(context: Context, intervalSeconds: Int): Notification =
        builder(context, CHANNEL_SYNC, context.getString(R.string.notification_field_mode, intervalSeconds))
            .setOngoing(true)
            .build()

    /** Shows [text] as an alert that stays until tapped. */
    fun showAlert(context: Context, text: String) {
        val notification = builder(context, CHANNEL_ALERTS, text).setAutoCancel(true).build()
        context.getSystemService(NotificationManager::class.java)!!.notify(ALERT_ID, notification)
    }

    private fun builder(context: Context, channel: String, text: String): NotificationCompat.Builder {
        createChannels(context)
        val open = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.logo_pririvio)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(text)
            .setContentIntent(open)
    }

    /** Creating an existing channel again changes nothing, so this runs before every notification. */
    private fun createChannels(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_SYNC, context.getString(R.string.notification_channel_sync), NotificationManager.IMPORTANCE_LOW),
        )
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ALERTS, context.getString(R.string.notification_channel_alerts), NotificationManager.IMPORTANCE_HIGH),
        )
    }
}
