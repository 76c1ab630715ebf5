/*
 * Turns stored setting values into the subtitle strings of the settings rows.
 */
package ch.belvavio.liquid.config

import android.content.Context
import ch.belvavio.liquid.R

/** Subtitles for the settings rows. */
fun toOnOffString(showTap: Int, context: Context): String =
    context.getString(if (showTap == 1) R.string.on else R.string.off)

/**
 * 2 is vertical and 3 horizontal; 1 and any other value read as linear.
 */
fun toTimeOrientationString(orientation: Int, context: Context): String = context.getString(
    when (orientation) {
        2 -> R.string.orientation_vertical
        3 -> R.string.orientation_horizontal
        else -> R.string.orientation_linear
    }
)

/**
 * Only the exact pattern MM.dd.yy counts as month first; every other string reads as day first.
 */
fun toDateFormatString(dateFormat: String, context: Context): String =
    context.getString(if (dateFormat == "MM.dd.yy") R.string.date_format_month_day else R.string.date_format_day_month)

/**
 * 2 is full ambient; 1 and any other value read as minimal.
 */
fun toAmbientModeString(ambientMode: Int, context: Context): String =
    context.getString(if (ambientMode == 2) R.string.ambient_full else R.string.ambient_minimal)

fun toEnableDisableString(enabled: Boolean, context: Context): String =
    context.getString(if (enabled) R.string.enabled else R.string.disabled)
