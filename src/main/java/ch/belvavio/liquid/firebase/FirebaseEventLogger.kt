/*
 * Records watch-face setting changes in Firebase Analytics. Each public log method does three
 * things for one setting. It logs an event named after that setting, and it logs the same payload
 * again under the shared "liquid_watchface" event. It also stores the value as a user property of
 * the same name, which overwrites the earlier value. The companion object extends SingletonHolder
 * with this class's constructor, keyed by the FirebaseAnalytics instance.
 */
package ch.belvavio.liquid.firebase

import android.os.Bundle
import ch.belvavio.core.utils.SingletonHolder
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseEventLogger(private val analytics: FirebaseAnalytics) {
    /**
     * logGeneric sends every setting change under this one event name, in addition to the
     * per-setting event.
     */
    private val generic_name = "liquid_watchface"


    private val event_color = "color"
    private val event_screen_time = "screen_time"
    private val event_time_format = "time_format"
    private val event_date_format = "date_format"
    private val event_animation = "animation"
    private val event_ambient = "ambient"

    /**
     * Property names match the event names one for one.
     */
    private val property_color = "color"
    private val property_screen_time = "screen_time"
    private val property_time_format = "time_format"
    private val property_date_format = "date_format"
    private val property_animation = "animation"
    private val property_ambient = "ambient"


    fun logColor(value: String) {
        sendLogEvent(event_color, value)
        analytics.setUserProperty(property_color, value)
    }

    fun logScreenTime(value: String) {
        sendLogEvent(event_screen_time, value)
        analytics.setUserProperty(property_screen_time, value)
    }

    fun logTimeFormat(value: String) {
        sendLogEvent(event_time_format, value)
        analytics.setUserProperty(property_time_format, value)
    }

    fun logDateFormat(value: String) {
        sendLogEvent(event_date_format, value)
        analytics.setUserProperty(property_date_format, value)
    }

    fun logAnimation(value: String) {
        sendLogEvent(event_animation, value)
        analytics.setUserProperty(property_animation, value)
    }

    fun logAmbientMode(value: String) {
        sendLogEvent(event_ambient, value)
        analytics.setUserProperty(property_ambient, value)
    }

    /**
     * Payload example: logColor("red") logs event "color" with ITEM_NAME="color", VALUE="red",
     * LEVEL="red" and color="red". logGeneric then logs the same four entries under
     * "liquid_watchface".
     */
    private fun sendLogEvent(eventName: String, value: String) {
        val fbBundle = Bundle()
        fbBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName)
        fbBundle.putString(FirebaseAnalytics.Param.VALUE, value)
        fbBundle.putString(FirebaseAnalytics.Param.LEVEL, value)
        fbBundle.putString(eventName, value)

        analytics.logEvent(eventName, fbBundle)

        // Runs after the specific event, so each setting change produces two analytics events.
        logGeneric(eventName,value)
    }

    private fun logGeneric(eventName: String, value: String){
        val fbBundle = Bundle()
        fbBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName)
        fbBundle.putString(FirebaseAnalytics.Param.VALUE, value)
        fbBundle.putString(FirebaseAnalytics.Param.LEVEL, value)
        fbBundle.putString(eventName, value)

        analytics.logEvent(generic_name, fbBundle)
    }


    companion object : SingletonHolder<FirebaseEventLogger, FirebaseAnalytics>(::FirebaseEventLogger)
}
