/*
 * Feeds Firebase messages built from string pairs to a newly created FCMService, then checks the
 * notifications that the shadowed NotificationManager holds. Keys starting with gcm.n. carry the
 * notification part of a message, and gcm.n.e set to 1 marks it as one; other keys, such as url,
 * are data.
 */
package ch.belvavio.liquid.firebase

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import ch.belvavio.liquid.R
import ch.belvavio.liquid.config.ActivityConfig
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val context = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

    /**
     * Each call creates a fresh service, so the only thing shared between messages is what the
     * notification manager holds.
     */
    private fun receive(vararg values: Pair<String, String>) = Robolectric.buildService(FCMService::class.java).create().get()
        .onMessageReceived(RemoteMessage(Bundle().apply { values.forEach { putString(it.first, it.second) } }))

    @Test
    fun `a message becomes a notification on the channel that opens the settings with its url`() {
        receive("gcm.n.e" to "1", "gcm.n.title" to "New dial", "gcm.n.body" to "Try it", "url" to "ch.belvavio.other")
        // The notification is posted under id 1 on the new_watchface channel, which is the only
        // channel created.
        val notification = notifications.getNotification(1)
        assertEquals("new_watchface", notification.channelId)
        assertEquals("new_watchface", notifications.notificationChannels.single().id)
        assertEquals("New dial", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Try it", notification.extras.getString(Notification.EXTRA_TEXT))
        // The last intent saved in the content intent opens ActivityConfig with the message's url
        // as an extra.
        val opens = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(ActivityConfig::class.java.name, opens.component!!.className)
        assertEquals("ch.belvavio.other", opens.getStringExtra("url"))
    }

    @Test
    fun `a missing title shows the app name, and a data-only message replaces the notification`() {
        receive("gcm.n.e" to "1", "gcm.n.body" to "Body")
        assertEquals(context.getString(R.string.app_name), notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE))
        // A message with only data and no title replaces notification 1 and leaves its title
        // empty, so just one notification remains.
        receive("url" to "ch.belvavio.other")
        assertEquals("", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE))
        assertEquals(1, notifications.allNotifications.size)
    }
}
