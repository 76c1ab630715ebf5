/*
 * Turns each incoming cloud message into a local notification. Title and body come from the
 * message's notification part, and the link comes from its data map. All three go to
 * NotificationHelper, whose channel is created before the notification is built and posted.
 */
package ch.belvavio.liquid.firebase

import android.util.Log
import ch.belvavio.liquid.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMService : FirebaseMessagingService() {
    val TAG = "ABC::"
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "message received")
        Log.d(TAG, "Message data payload:${remoteMessage.data}")
        Log.d(TAG, "From: ${remoteMessage.from}")

        Log.d(TAG, "Message data payload: " + remoteMessage.data)

        // A missing "url" key gives an empty string, so the notification intent always gets a
        // non-null extra.
        var url = remoteMessage.data["url"].orEmpty()

        var title = ""
        var body = ""

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // If the message has no notification part, title and body both stay empty.
            title = it.title ?: getString(R.string.app_name)
            body = it.body.orEmpty()
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }

        val helper = NotificationHelper(this)
        helper.createChannels()
        // The fixed id 1 means a newer message replaces the notification already shown instead of
        // adding another.
        helper.push(1, helper.getSyncNotification(title, body, url))


    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "New token : $token")

    }

}
