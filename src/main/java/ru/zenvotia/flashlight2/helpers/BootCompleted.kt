/*
 * Listens for the boot broadcast and, when shake control is on in the config, starts the shake
 * service through BatteryMonitor. If that start throws, the error is logged and a low-importance
 * notification is posted instead. Tapping the notification opens MainActivity. Other actions, or
 * shake control being off, only lead to a log entry or nothing.
 */
package ru.zenvotia.flashlight2.helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import ru.zenvotia.flashlight2.Logger
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.activities.MainActivity
import ru.zenvotia.flashlight2.battery.BatteryMonitor
import ru.zenvotia.flashlight2.dialogs.config

class BootCompleted : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        // The action is compared without regard to case, and a null action is ignored.
        if (action != null
                && action.equals(Intent.ACTION_BOOT_COMPLETED, ignoreCase = true)) {
            if (context.config.isShakeEnabled) {
                Logger.debug("BBN_ context.config.turnByShake=true")
                try {
                    // Any exception thrown while starting the service is logged and then answered
                    // by the notification below.
                    BatteryMonitor.startShakeService(context.applicationContext)
                } catch (e: Exception) {
                    Logger.error("BBN_ " + e.localizedMessage)
                    showShakeNotification(context)
                }

            } else {
                Logger.debug("BBN_ context.config.turnByShake=false")
            }
        }
    }

    // Shows the shake detector notification that opens MainActivity
    private fun showShakeNotification(context: Context) {
        Logger.debug("BBN_ show notification")

        // The notification is posted only on API 26 and later, where channels exist. On older
        // versions a failed start leaves only the log entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(context, MainActivity::class.java)

            val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val importance = NotificationManager.IMPORTANCE_LOW
            val NOTIFICATION_CHANNEL_ID = "ru.zenvotia.flashlight2.notification_from_shakedetector"
            // The channel is created on every call with the same ID, so all notifications from
            // here share one channel.
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "NotifyShakeDetector", importance)

            val ShakeNotificationTitle = context.getString(R.string.notofication_shakedetector_title)
            val ShakeNotificationText = context.getString(R.string.notofication_shakedetector_content)
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(false)

            mNotifyMgr.createNotificationChannel(notificationChannel)
            // A fixed ID of 101 means a repeated failure replaces the earlier notification rather
            // than adding another one.
            val notificationId = 101
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity
            // and updates it if it already exists.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            // Auto-cancel removes the notification once it is tapped.
            val notification = Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(ShakeNotificationTitle)
                    .setContentText(ShakeNotificationText)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
            mNotifyMgr.notify(notificationId, notification)
        }
    }
}
