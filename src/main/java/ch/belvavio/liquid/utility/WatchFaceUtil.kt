package ch.belvavio.liquid.utility

import android.content.Context
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationProviderInfo

/**
 * Face geometry, set by the watch face engine once the surface size is known and before the
 * painters are created. Scale 1 is a 400 px face.
 */
var scale = 1f
var centerX = 200f
var centerY = 200f

enum class ComplicationLocation { LEFT, RIGHT }

val COMPLICATION_IDS = intArrayOf(1, 2)

fun getComplicationId(location: ComplicationLocation) = when (location) {
    ComplicationLocation.LEFT -> 1
    ComplicationLocation.RIGHT -> 2
}

fun getComplicationIds() = COMPLICATION_IDS

fun getSupportedComplicationTypes(location: ComplicationLocation) = intArrayOf(
    ComplicationData.TYPE_RANGED_VALUE,
    ComplicationData.TYPE_ICON,
    ComplicationData.TYPE_SHORT_TEXT,
    ComplicationData.TYPE_SMALL_IMAGE
)

/** A slot is on while a provider is chosen for it. */
fun saveComplicationStatus(context: Context, watchFaceComplicationId: Int, providerInfo: ComplicationProviderInfo?) =
    PreferencesManager.saveComplicationOn(context, watchFaceComplicationId, providerInfo != null)
