/*
 * Builds and posts the app's notifications on the single channel "new_watchface". The builder
 * targets that channel id, so on Android O and later createChannels must run before a built
 * notification is pushed. getSyncNotification makes a notification whose tap opens ActivityConfig,
 * with the URL as an extra and the activity's parent stack behind it. push posts it under a given
 * or random id, and cancel removes one by id.
 */
package ch.belvavio.liquid.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import ch.belvavio.liquid.config.ActivityConfig
import java.util.Random

class NotificationHelper(private val appContext: Context) {
    private val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    companion object {
        /**
         * Used as the PendingIntent request code. Every notification builds the same intent with
         * this code, so with FLAG_UPDATE_CURRENT the existing PendingIntent is reused and its
         * extras are replaced by the latest URL.
         */
        const val notificationId = 8543
    }

    fun createChannels(){
        // Channels exist only from Android O on. Creation is skipped when a channel with this id
        // is already registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isChannelExist("new_watchface")) {
            val mChannel = NotificationChannel("new_watchface", "new_watchface", NotificationManager.IMPORTANCE_DEFAULT)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    fun getSyncNotification(
        title: String,
        msg: String,
        url: String
    ): Notification {

        val mBuilder=NotificationCompat.Builder(appContext, "new_watchface")


        val resultIntent = Intent(
            appContext,
            ActivityConfig::class.java
        )
        resultIntent.putExtra(ActivityConfig.KEY_URL,url)

        val stackBuilder = TaskStackBuilder.create(appContext)

        if (stackBuilder != null) {
            stackBuilder.addNextIntentWithParentStack(resultIntent)
        }
        val resultPendingIntent: PendingIntent? =
            stackBuilder?.run {
                getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)
            }
        Log.i("NotificationHelper", "title_res: $title")
        Log.i("NotificationHelper", "msg: $msg")
        Log.i("NotificationHelper", "url: $url")

        // Priority, sound and vibration take effect directly only below Android O. From O on, the
        // channel's IMPORTANCE_DEFAULT governs alerting.
        mBuilder.setContentTitle(title)
            .setContentText(msg)
            .setSmallIcon(android.R.drawable.ic_notification_overlay)
            .setWhen(System.currentTimeMillis())
            .setPriority(Notification.PRIORITY_HIGH)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            .setContentIntent(resultPendingIntent)
            .setAutoCancel(true)
        return mBuilder.build()
    }

    fun push(id: Int, notification: Notification) {
        var id = id
        // Id 0 is replaced by a random id from 0 to 999, so such notifications usually stack
        // rather than replace each other.
        if (id == 0) id = Math.abs(Random().nextInt(1000))
        notificationManager.notify(id, notification)
    }

    fun cancel(notificationId: Int) {
        notificationManager.cancel(notificationId)
    }
    /**
     * If the lookup throws, the result is false, so createChannels goes on to create the channel.
     */
    private fun isChannelExist(@Suppress("SameParameterValue") channelId: String) : Boolean{
        return try{
            notificationManager.getNotificationChannel(channelId)!=null
        }catch(e: java.lang.Exception){
            false
        }
    }
}
