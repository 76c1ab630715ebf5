/*
 * Draws the day-of-week name and the formatted date as centered text, each shown only when its
 * preference is "on". Their baselines depend on the time orientation and on whether complication 1
 * or 2 is on, and initPositions recomputes them when the orientation or the complication data
 * changes. The texts are rebuilt from mCalendar at construction and on each time tick. Paint
 * colors and sizes switch between normal and ambient variants.
 */
package ch.belvavio.liquid.painter.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface

import ch.belvavio.liquid.painter.Painter
import ch.belvavio.liquid.utility.centerX
import ch.belvavio.liquid.utility.scale
import ch.belvavio.liquid.utility.PreferencesManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateDayPainter(
    context: Context
) : Painter(context) {
    
    /**
     * Declared before the paints because property initializers run in order and the paints read
     * these typefaces.
     */
    private val tstarproLight = Typeface.createFromAsset(context.assets, "tstarpro_light.ttf")
    private val tstarproBold = Typeface.createFromAsset(context.assets, "tstarpro_bold.ttf")
    
    /**
     * Read once here; updateDateFormat refreshes it, but the text is reformatted only on the next
     * tick.
     */
    private var dateFormat: String = PreferencesManager.getDateFormat(context)
    private var timeOrientation: Int = PreferencesManager.getTimeOrientation(context)
    private var isComplicationOn: Boolean =
        PreferencesManager.isComplicationOn(context, 1) ||
        PreferencesManager.isComplicationOn(context, 2)
    
    private var dateInString: String = ""
    private var dayOfWeek: String = ""
    
    private var datePosX: Float = -1f
    private var datePosY: Float =  -1f
    
    private var dayPosX: Float = -1f
    private var dayPosY: Float = -1f
    
    private var isDateOn = PreferencesManager.shouldShowDate(context) == "on"
    private var isDayOn = PreferencesManager.shouldShowDay(context) == "on"
    
    private val datePaint: Paint = Paint().apply {
        isAntiAlias = true
        color = context.getColor(colorTheme.dateColor)
        typeface = tstarproLight
        textAlign = Paint.Align.CENTER
        textSize = 34 * scale
    }
    
    /**
     * Copies datePaint, then switches to the bold typeface.
     */
    private val dayPaint: Paint = Paint(datePaint).apply {
        isAntiAlias = true
        color = context.getColor(colorTheme.dateColor)
        typeface = tstarproBold
        textAlign = Paint.Align.CENTER
        textSize = 34 * scale
    }
    
    init {
        initDateDay()
        initPositions()
    }
    
    
    private fun initPositions() {
        
        timeOrientation = PreferencesManager.getTimeOrientation(context)
        isComplicationOn = PreferencesManager.isComplicationOn(context, 1) ||
            PreferencesManager.isComplicationOn(context, 2)
        
        dayPosX = centerX
        datePosX = centerX
        
        // Default layout (orientation 2): the day baseline sits 90 below the top and the date 49
        // above the bottom, taking the face height as twice centerX. With scale 1 and centerX 300,
        // the date sits at y = 551.
        dayPosY = 90 * scale
        datePosY = centerX * 2 - (49 * scale)
        
        
        // Other orientations: with a complication on, both texts move to the top, with the day at
        // 75 and the date below it at 120. Otherwise the day is at 102 and the date 65 above the
        // bottom (535 in the example above).
        if(timeOrientation != 2) {
            // if complications are on, move date/day up
            if(isComplicationOn) {
                dayPosY = 75 * scale
                datePosY = 120 * scale
            } else {
                dayPosY = 102 * scale
                datePosY = centerX * 2 - (65 * scale)
            }
        }
    }
    
    private fun initDateDay() {
        // The date is formatted with English names whatever the locale, while the weekday uses the
        // default locale and is upper-cased; a null display name becomes an empty string.
        dateInString = SimpleDateFormat(dateFormat, Locale.ENGLISH).format(Date(mCalendar.timeInMillis))
        dayOfWeek = mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())?.toUpperCase(Locale.getDefault()) ?: ""
    }
    
    override fun drawAmbient(canvas: Canvas) {
        // ambientMode 1 hides the date and day while ambient.
        if (ambientMode == 1) return
        drawDate(canvas)
    }
    
    override fun drawNormal(canvas: Canvas) {
        drawDate(canvas)
    }

    private fun drawDate(canvas: Canvas) {
        
        /** Day of week **/
        if (isDayOn) canvas.drawText(dayOfWeek, dayPosX, dayPosY, dayPaint)
        
        /** Date **/
        if (isDateOn) canvas.drawText(dateInString, datePosX, datePosY, datePaint)
    }
    
    override fun initAmbientPaint() {
        super.initAmbientPaint()
        // Alpha is set after color because setting a color also replaces the alpha. A value of 127
        // draws the text at about half opacity, and slightly larger than normal.
        with(datePaint) {
            color = context.getColor(colorTheme.ambientDateColor)
            textSize = 36 * scale
            alpha = 127
        }
        
        with(dayPaint) {
            color = context.getColor(colorTheme.ambientDateColor)
            alpha = 127
            textSize = 36 * scale
        }
    }
    
    override fun initNormalPaint() {
        super.initNormalPaint()
        datePaint.apply {
            color = context.getColor(colorTheme.dateColor)
            alpha = 255
            textSize = 34 * scale
        }
        
        with(dayPaint) {
            color = context.getColor(colorTheme.dateColor)
            alpha = 255
            textSize = 34 * scale
        }
    }
    
    override fun onThemeChanged() {
        super.onThemeChanged()
        // Resets both paints to the new theme's normal colors and sizes.
        initNormalPaint()
    }
    
    override fun onTimeTick() {
        super.onTimeTick()
        // Recomputed on every tick from the current time, so the text follows the clock across midnight.
        mCalendar.timeInMillis = System.currentTimeMillis()
        initDateDay()
    }
    
    override fun onTimeOrientationChange() {
        super.onTimeOrientationChange()
        initPositions()
    }
    
    fun onComplicationDataUpdated() {
        // Re-reads whether a complication is on, which can move both texts.
        initPositions()
    }
    
    fun updateDateFormat() {
        dateFormat = PreferencesManager.getDateFormat(context)
    }
    
    fun onItemVisibilityChange() {
        // The flags are read at each draw, so the change shows on the next frame.
        isDateOn = PreferencesManager.shouldShowDate(context) == "on"
        isDayOn = PreferencesManager.shouldShowDay(context) == "on"
    }
}
