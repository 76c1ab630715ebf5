/*
 * Draws the digital clock face. Each onDraw reads the current time, splits the formatted string
 * into single digits and asks one DigitBitmapProvider per digit slot for that digit's bitmap, then
 * calls super.onDraw. drawNormal and drawAmbient only read the bitmaps cached by onDraw, so onDraw
 * must run before either of them. Digit rectangles and text points come from TimePositionProvider,
 * and which ones are used depends on the orientation setting. Preference callbacks refresh the
 * cached settings, and a theme change replaces all six providers and recolours both text paints.
 */
package ch.belvavio.liquid.painter.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

import ch.belvavio.core.utils.BitmapUtil
import ch.belvavio.liquid.R
import ch.belvavio.liquid.digit.DigitBitmapProvider
import ch.belvavio.liquid.digit.DigitManager
import ch.belvavio.liquid.painter.Painter
import ch.belvavio.liquid.utility.PreferencesManager
import ch.belvavio.liquid.utility.TimePositionProvider
import ch.belvavio.liquid.utility.scale

import java.util.Calendar

class TimePainter(context: Context) : Painter(context) {

    /**
     * These are assigned only in onDraw, so a draw call made before the first onDraw throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hourDigits: Pair<Bitmap, Bitmap>
    private lateinit var minuteDigits: Pair<Bitmap, Bitmap>
    private lateinit var secondDigits: Pair<Bitmap, Bitmap>
    /**
     * Each digit slot has its own provider, so any state a provider keeps belongs to that slot
     * alone.
     */
    private var hourDigitProviders: Pair<DigitBitmapProvider, DigitBitmapProvider> = Pair(DigitBitmapProvider(context), DigitBitmapProvider(context))
    private var minuteDigitProviders: Pair<DigitBitmapProvider, DigitBitmapProvider> = Pair(DigitBitmapProvider(context), DigitBitmapProvider(context))
    private var secondDigitProviders: Pair<DigitBitmapProvider, DigitBitmapProvider> = Pair(DigitBitmapProvider(context), DigitBitmapProvider(context))
    /**
     * These preference values are cached, so a change takes effect only through
     * onDigitAnimationStatusChanged, onTimeFormatUpdated or onTimeOrientationChange.
     */
    private var isAnimationOn = PreferencesManager.isDigitAnimationOn(context)
    private var timeFormat = PreferencesManager.getTimeFormat(context)
    private val tstarproLight = Typeface.createFromAsset(context.assets, "tstarpro_light.ttf")
    private val amPmPaint: Paint = Paint().apply {
        color = context.getColor(colorTheme.timeColor)
        isAntiAlias = true
        style = Paint.Style.FILL
        textSize = 20 * scale
        textAlign = Paint.Align.LEFT
        typeface = tstarproLight

    }
    private val dotPaint: Paint = Paint().apply {
        color = context.getColor(colorTheme.timeColor)
        isAntiAlias = true
        style = Paint.Style.FILL
        textSize = 55 * scale
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }
    /**
     * This is declared after both paints because Kotlin runs initializers in order. The provider
     * receives the fully configured paints, and the init block below computes positions once.
     */
    private val timePositionProvider: TimePositionProvider = TimePositionProvider(context, amPmPaint, dotPaint)
    private var timeOrientation: Int = PreferencesManager.getTimeOrientation(context)

    init {
        timePositionProvider.initPositions()
    }

    /**
     * The value -1 means no time has been read yet, and every onDraw overwrites it.
     */
    private var hour = Pair(-1, -1)
    private var minute = Pair(-1, -1)
    private var second = Pair(-1, -1)

    private val example = BitmapUtil(context, scale)
            .getScaledBitmapFromRes(R.drawable.liquid_linear_no_comp_ambient)

    override fun initNormalPaint() {
        super.initNormalPaint()
        amPmPaint.color = context.getColor(colorTheme.timeColor)
        dotPaint.color = context.getColor(colorTheme.timeColor)
    }

    override fun initAmbientPaint() {
        super.initAmbientPaint()
        amPmPaint.color = Color.WHITE
        dotPaint.color = Color.WHITE
    }

    /**
     * The shared DigitManager singleton is told about the change as well as this painter's cached
     * flag.
     */
    fun onDigitAnimationStatusChanged() {
        isAnimationOn = PreferencesManager.isDigitAnimationOn(context)
        DigitManager.getInstance(context).onDigitAnimationChanged()
    }

    override fun onTimeOrientationChange() {
        super.onTimeOrientationChange()
        timeOrientation = PreferencesManager.getTimeOrientation(context)
        timePositionProvider.onTimeOrientationChange()
    }

    override fun onTimeFormatUpdated() {
        super.onTimeFormatUpdated()
        timeFormat = PreferencesManager.getTimeFormat(context)
    }

    /**
     * DigitManager is notified first, then all six providers are replaced with new instances.
     */
    override fun onThemeChanged() {
        super.onThemeChanged()
        DigitManager.getInstance(context).onThemeChanged()
        hourDigitProviders = Pair(DigitBitmapProvider(context), DigitBitmapProvider(context))
        minuteDigitProviders = Pair(DigitBitmapProvider(context), DigitBitmapProvider(context))
        secondDigitProviders = Pair(DigitBitmapProvider(context), DigitBitmapProvider(context))

        amPmPaint.color = context.getColor(colorTheme.timeColor)
        dotPaint.color = context.getColor(colorTheme.timeColor)
    }

    override fun onDraw(canvas: Canvas) {
        now = System.currentTimeMillis()
        mCalendar.timeInMillis = now

        // Each field must be at least two characters, and only its first two characters are read.
        // For example, "09:41:07" gives hour (0, 9), minute (4, 1) and second (0, 7). In normal
        // mode a third field must exist, or indexing throws.
        time = simpleTimeFormat.format(mCalendar.time)
        val splittedTime = time.split(":")

        hour = Pair(splittedTime[0][0].toString().toInt(), splittedTime[0][1].toString().toInt())
        minute = Pair(splittedTime[1][0].toString().toInt(), splittedTime[1][1].toString().toInt())

        hourDigits = Pair(
            hourDigitProviders.first.getDigitBitmap(hour.first, isAnimationOn, mAmbient),
            hourDigitProviders.second.getDigitBitmap(hour.second, isAnimationOn, mAmbient)
        )

        minuteDigits = Pair(
            minuteDigitProviders.first.getDigitBitmap(minute.first, isAnimationOn, mAmbient),
            minuteDigitProviders.second.getDigitBitmap(minute.second, isAnimationOn, mAmbient)
        )

        // In ambient mode the seconds are fixed at (0, 0), so the time string does not need a
        // seconds field there, but the second providers are still called.
        second = if (!mAmbient) {
            Pair(splittedTime[2][0].toString().toInt(), splittedTime[2][1].toString().toInt())

        } else {
            Pair(0,0)
        }
        secondDigits = Pair(
            secondDigitProviders.first.getDigitBitmap(second.first, isAnimationOn, mAmbient),
            secondDigitProviders.second.getDigitBitmap(second.second, isAnimationOn, mAmbient)
        )
        super.onDraw(canvas)
    }

    override fun drawNormal(canvas: Canvas) {
        // In normal mode seconds come first, and the hour and minute rectangles use the
        // non-ambient layout (false).
        canvas.drawBitmap(secondDigits.first, null, timePositionProvider.secondFirstDigitRectF(), paint)
        canvas.drawBitmap(secondDigits.second, null, timePositionProvider.secondSecondDigitRectF(), paint)
        canvas.drawBitmap(hourDigits.first, null, timePositionProvider.hourFirstDigitRectF(false), paint)
        canvas.drawBitmap(hourDigits.second, null, timePositionProvider.hourSecondDigitRectF(false), paint)
        canvas.drawBitmap(minuteDigits.first, null, timePositionProvider.minuteFirstDigitRectF(false), paint)
        canvas.drawBitmap(minuteDigits.second, null, timePositionProvider.minuteSecondDigitRectF(false), paint)



        // The colon and AM/PM text are drawn after the digits, so they appear on top of them.
        drawDot(canvas)
        drawAmPm(canvas)
    }

    /**
     * Ambient mode draws one colon at dotPointAmbient. Otherwise orientation 1 draws two colons,
     * orientation 2 draws one, and any other value draws none.
     */
    private fun drawDot(canvas: Canvas) {
        if (mAmbient) {
            canvas.drawText(
                ":",
                timePositionProvider.dotPointAmbient.x,
                timePositionProvider.dotPointAmbient.y,
                dotPaint
            )
        } else {
            when (timeOrientation) {
                1 -> {
                    canvas.drawText(":", timePositionProvider.dotPoint1.x, timePositionProvider.dotPoint1.y, dotPaint)
                    canvas.drawText(":", timePositionProvider.dotPoint2.x, timePositionProvider.dotPoint2.y, dotPaint)
                }

                2 -> {
                    canvas.drawText(":", timePositionProvider.dotPoint1.x, timePositionProvider.dotPoint1.y, dotPaint)
                }
            }
        }
    }

    /**
     * Ambient mode skips the seconds and draws the hours and minutes in the ambient layout (true).
     */
    override fun drawAmbient(canvas: Canvas) {
        canvas.drawBitmap(hourDigits.first, null, timePositionProvider.hourFirstDigitRectF(true), paint)
        canvas.drawBitmap(hourDigits.second, null, timePositionProvider.hourSecondDigitRectF(true), paint)
        canvas.drawBitmap(minuteDigits.first, null, timePositionProvider.minuteFirstDigitRectF(true), paint)
        canvas.drawBitmap(minuteDigits.second, null, timePositionProvider.minuteSecondDigitRectF(true), paint)
        drawAmPm(canvas)
        drawDot(canvas)
    }

    /**
     * mCalendar was set in onDraw, so AM/PM reflects the same moment as the digits.
     */
    private fun drawAmPm(canvas: Canvas) {
        // The AM/PM marker is only shown outside the 24-hour format
        if (timeFormat != 24) {
            val amPmText = if (mCalendar[Calendar.AM_PM] == Calendar.AM) "AM" else "PM"
            // The when has only an else branch, so every format other than 24 draws the marker at
            // the same position.
            when (timeFormat) {
                else -> canvas.drawText(
                    amPmText,
                    timePositionProvider.amPmPosX(mAmbient),
                    timePositionProvider.amPmPosY(mAmbient),
                    amPmPaint
                )
            }
        }
    }

    /**
     * This draws vertical guides 148 * scale from each side edge, using the canvas width as their
     * length, and outlines every normal-mode digit rectangle with the shared paint.
     */
    private fun drawDebugLineRectangles(canvas: Canvas) {
        canvas.drawLine(148f * scale, 0f, 148f * scale, canvas.width.toFloat(), paint)
        canvas.drawLine(canvas.width - 148f * scale, 0f, canvas.width - 148f * scale, canvas.width.toFloat(), paint)

        canvas.drawRect(timePositionProvider.hourFirstDigitRectF(false), paint)
        canvas.drawRect(timePositionProvider.hourSecondDigitRectF(false), paint)

        canvas.drawRect(timePositionProvider.minuteFirstDigitRectF(false), paint)
        canvas.drawRect(timePositionProvider.minuteSecondDigitRectF(false), paint)

        canvas.drawRect(timePositionProvider.secondFirstDigitRectF(), paint)
        canvas.drawRect(timePositionProvider.secondSecondDigitRectF(), paint)

    }
}
