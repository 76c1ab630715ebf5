// Stand-in for the Wear OS support library's ComplicationData, which no registry serves: the data a
// complication provider hands the watch face, reduced to its type and tap action.
package android.support.wearable.complications

import android.app.PendingIntent

class ComplicationData(val type: Int, val tapAction: PendingIntent? = null) {
    companion object {
        const val TYPE_SHORT_TEXT = 3
        const val TYPE_RANGED_VALUE = 5
        const val TYPE_ICON = 6
        const val TYPE_SMALL_IMAGE = 7
        const val TYPE_NO_PERMISSION = 9
    }
}
