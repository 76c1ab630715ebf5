/*
 * Base for watch-face drawing components. It keeps state read from PreferencesManager (time
 * format, theme, ambient setting), the ambient flag and a time formatter. onDraw reads the clock,
 * formats it into time and branches to drawAmbient or drawNormal. updateAmbient,
 * onTimeFormatUpdated and updateTimeZone rebuild the formatter. Subclasses override the empty
 * hooks.
 */
package ch.belvavio.liquid.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import ch.belvavio.liquid.utility.PreferencesManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

abstract class Painter(val context: Context) {
    protected val mCalendar = Calendar.getInstance()
    /**
     * A value of 12 selects the 12-hour clock; any other value gives 24-hour.
     */
    private var timeFormat = PreferencesManager.getTimeFormat(context)
    protected var mAmbient = false
    protected var colorTheme = PreferencesManager.getWatchTheme(context)
    protected var ambientMode = PreferencesManager.getAmbientMode(context)
    protected lateinit var simpleTimeFormat: SimpleDateFormat
    protected lateinit var time: String
    protected var now = 0L
    protected val paint: Paint = Paint()

    init {
        paint.isFilterBitmap = true
        paint.isAntiAlias = true
        paint.color = Color.RED
        paint.strokeWidth = 3f
        paint.style = Paint.Style.STROKE
        // Runs after timeFormat and mAmbient are initialized, because property initializers and
        // init blocks execute in declaration order.
        initSimpleDateFormat()

    }

    open fun updateAmbient(isAmbient: Boolean) {
        mAmbient = isAmbient
        if (isAmbient) initAmbientPaint()
        else initNormalPaint()
        // The formatter is rebuilt because ambient mode drops the seconds.
        initSimpleDateFormat()
    }

    open fun onTimeFormatUpdated() {
        timeFormat = PreferencesManager.getTimeFormat(context)
        initSimpleDateFormat()
    }

    private fun initSimpleDateFormat() {
        val hoursAndMinutes = if (timeFormat == 12) {
            "hh:mm"
        } else {
            "HH:mm"
        }
        // Example: active 24-hour gives "HH:mm:ss", so 14:05:09 shows as "14:05:09". Ambient
        // 12-hour gives "hh:mm", so the same time shows as "02:05".
        val pattern = if (mAmbient) {
            hoursAndMinutes
        } else {
            "$hoursAndMinutes:ss"
        }
        simpleTimeFormat = SimpleDateFormat(pattern, Locale.ENGLISH)
    }

    open fun onTimeTick() {

    }

    fun updateTimeZone() {
        // SimpleDateFormat keeps the default zone it was created with, so the formatter must also
        // be rebuilt for onDraw to show the new zone.
        mCalendar.timeZone = TimeZone.getDefault()
        initSimpleDateFormat()
    }

    open fun onThemeChanged() {
        colorTheme = PreferencesManager.getWatchTheme(context)
    }

    open fun initNormalPaint() {

    }

    open fun initAmbientPaint() {

    }

    open fun onTimeOrientationChange() {

    }

    open fun onAmbientModeChanges() {
        ambientMode = PreferencesManager.getAmbientMode(context)
    }

    open fun onDraw(canvas: Canvas) {
        // now and time are refreshed on every frame before the subclass draw method runs, so
        // subclasses can read them.
        now = System.currentTimeMillis()
        mCalendar.timeInMillis = now
        time = simpleTimeFormat.format(mCalendar.time)
        if (mAmbient) {
            drawAmbient(canvas)
        } else {
            drawNormal(canvas)
        }
    }

    abstract fun drawAmbient(canvas: Canvas)
    abstract fun drawNormal(canvas: Canvas)
}
