/*
 * Typed getters and setters over one private SharedPreferences file, each setting's key and
 * default kept in its own pair of methods. Writes go through save, which fills a fresh editor and
 * applies it. A value saved on the main thread is therefore read back by the next get at once,
 * while the disk write happens later. This lets a settings screen save and then send the setting
 * id for the watch face to read.
 */
package ch.belvavio.liquid.utility

import android.content.Context
import android.content.SharedPreferences

import java.util.UUID

import ch.belvavio.liquid.config.Config
import ch.belvavio.liquid.config.TYPE_ITEM
import ch.belvavio.liquid.config.getColorOptions
import ch.belvavio.liquid.config.getDefaultColorTheme

/**
 * Keeps every setting of the watch face and its settings screens in one SharedPreferences file.
 */
object PreferencesManager {
    private const val PREFERENCES = "liquid_preferences"

    /**
     * Looked up on each call; Android caches the file per name, so this does not reread the disk
     * every time.
     */
    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * apply() updates memory at once and writes to disk in the background, so it does not block
     * and reports no failure.
     */
    private fun save(context: Context, block: SharedPreferences.Editor.() -> Unit) =
        preferences(context).edit().apply(block).apply()

    /**
     * Premium is off by default.
     */
    fun getPremiumStatus(context: Context) = preferences(context).getBoolean("premium", false)
    fun savePremiumStatus(context: Context, premium: Boolean) = save(context) { putBoolean("premium", premium) }

    /**
     * The theme is stored as its colour value (2001-2051) and looked up among getColorOptions; an
     * unset or unknown value gives the default theme.
     */
    fun getWatchTheme(context: Context): Config {
        // -1 is the default and matches no colour value, so a fresh install gets
        // getDefaultColorTheme.
        val value = preferences(context).getInt("color_theme", -1)
        // Only TYPE_ITEM entries are candidates, so an entry of another type that has the same
        // value is never picked.
        return getColorOptions(context).find { it.type == TYPE_ITEM && it.value == value } ?: getDefaultColorTheme(context)
    }
    fun saveWatchTheme(context: Context, value: Int) = save(context) { putInt("color_theme", value) }

    /**
     * Defaults are 5 seconds of screen time, 24-hour time, and orientation 1, which ConfigStrings
     * shows as linear.
     */
    fun getScreenTime(context: Context) = preferences(context).getInt("screen_time", 5)
    fun saveScreenTime(context: Context, seconds: Int) = save(context) { putInt("screen_time", seconds) }

    fun getTimeFormat(context: Context) = preferences(context).getInt("time_format", 24)
    fun saveTimeFormat(context: Context, format: Int) = save(context) { putInt("time_format", format) }

    fun getTimeOrientation(context: Context) = preferences(context).getInt("time_orientation", 1)
    fun saveTimeOrientation(context: Context, orientation: Int) = save(context) { putInt("time_orientation", orientation) }

    /**
     * A missing key gives null and then the day-first pattern dd.MM.yy.
     */
    fun getDateFormat(context: Context) = preferences(context).getString("date_format", null) ?: "dd.MM.yy"
    fun saveDateFormat(context: Context, format: String) = save(context) { putString("date_format", format) }

    /**
     * Date, day and digit animation are stored as strings and default to on.
     */
    fun shouldShowDate(context: Context) = preferences(context).getString("show_date", null) ?: "on"
    fun saveShowDate(context: Context, show: String) = save(context) { putString("show_date", show) }

    fun shouldShowDay(context: Context) = preferences(context).getString("show_day", null) ?: "on"
    fun saveShowDay(context: Context, show: String) = save(context) { putString("show_day", show) }

    fun getDigitAnimation(context: Context) = preferences(context).getString("digit_animation", null) ?: "on"
    fun saveDigitAnimation(context: Context, animation: String) = save(context) { putString("digit_animation", animation) }
    /**
     * Any stored string other than exactly on counts as off.
     */
    fun isDigitAnimationOn(context: Context) = getDigitAnimation(context) == "on"

    /** 1 shows the tap feedback, 2 hides it. */
    fun shouldShowTap(context: Context) = preferences(context).getInt("show_tap", 1)
    fun saveShowTap(context: Context, showTap: Int) = save(context) { putInt("show_tap", showTap) }

    /** 1 leaves date and complications out of ambient mode, 2 keeps them. */
    fun getAmbientMode(context: Context) = preferences(context).getInt("ambient_mode", 1)
    fun saveAmbientMode(context: Context, mode: Int) = save(context) { putInt("ambient_mode", mode) }

    /**
     * Both icon rows are shown by default; the chooser flips each one by reading it and writing
     * back its negation.
     */
    fun getTopIconStatus(context: Context) = preferences(context).getBoolean("top_icons", true)
    fun saveTopIconStatus(context: Context, show: Boolean) = save(context) { putBoolean("top_icons", show) }

    fun getBottomIconStatus(context: Context) = preferences(context).getBoolean("bottom_icons", true)
    fun saveBottomIconStatus(context: Context, show: Boolean) = save(context) { putBoolean("bottom_icons", show) }

    /**
     * One key per slot, such as complication_1; a slot stays off until saveComplicationStatus
     * stores a chosen provider for it.
     */
    fun isComplicationOn(context: Context, watchFaceComplicationId: Int) =
        preferences(context).getBoolean("complication_$watchFaceComplicationId", false)
    fun saveComplicationOn(context: Context, watchFaceComplicationId: Int, on: Boolean) =
        save(context) { putBoolean("complication_$watchFaceComplicationId", on) }

    /**
     * A new value on each call, so a settings update that repeats an id still changes the data item
     * that carries it.
     */
    fun getEnsureFlag(@Suppress("UNUSED_PARAMETER") context: Context): String = UUID.randomUUID().toString()
}
