/*
 * Computes the screen rectangles where hour, minute and second digits are drawn, plus anchor
 * points for colons and an AM/PM label. It builds one interactive layout, chosen by a stored
 * time-orientation preference, and a separate ambient layout. All sizes come from the width and
 * height of the digit obtained for index 0, scaled by per-layout factors and offset using scale
 * and centerX. initPositions, or onTimeOrientationChange, must run before any getter, because the
 * rectangle pairs are lateinit and reading them earlier throws. Callers then read rectangles and
 * AM/PM coordinates through the getters, passing a flag that picks ambient or interactive values.
 */
package ch.belvavio.liquid.utility

import android.content.Context
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import ch.belvavio.liquid.digit.DigitBitmapProvider

class TimePositionProvider(
    val context: Context,
    val amPmPaint: Paint,
    val dotPaint: Paint
) {
    /**
     * Every rectangle is sized from this one digit's width and height, so all ten digits are
     * assumed to share its dimensions.
     */
    private val digit = DigitBitmapProvider(context).getDigitBitmap(0)

    /**
     * Each pair holds the first (tens) and second (units) digit slot; these stay unset until
     * initPositions runs.
     */
    private lateinit var secondRectangles: Pair<RectF, RectF>
    private lateinit var hourRectangles: Pair<RectF, RectF>
    private lateinit var minuteRectangles: Pair<RectF, RectF>

    private lateinit var hourAmbientRectangles: Pair<RectF, RectF>
    private lateinit var minuteAmbientRectangles: Pair<RectF, RectF>

    /**
     * -1 marks "not yet computed" until a layout method assigns real coordinates.
     */
    private var amPmPosX = -1f
    private var amPmPosY = -1f
    private var amPmPosAmbient: PointF = PointF(-1f, -1f)

    /**
     * Public and mutable; these stay at (0,0) until a layout sets them, and a later layout that
     * skips a point leaves its old value in place.
     */
    var dotPoint1: PointF = PointF()
    var dotPoint2: PointF = PointF()
    var dotPointAmbient: PointF = PointF()

    private var timeOrientation: Int = PreferencesManager.getTimeOrientation(
        context = context
    )

    /**
     * Re-reads the preference and rebuilds both the interactive and ambient layouts.
     */
    fun onTimeOrientationChange() {
        timeOrientation =
            PreferencesManager.getTimeOrientation(context = context)
        initPositions()
    }

    /**
     * Orientation 1 places hours, minutes and seconds on one row; 2 stacks a small hour/minute row
     * above full-size seconds; 3 and any other value use the two-row hour/minute block with
     * seconds beside it. The ambient layout is rebuilt last because it branches on the
     * timeOrientation just read.
     */
    fun initPositions() {
        timeOrientation =
            PreferencesManager.getTimeOrientation(context = context)

        when (timeOrientation) {
            1 -> {
                initLinearPosition()
            }
            2 -> {
                initVerticalPositions()
            }
            3 -> {
                initHorizontalPositions()
            }
            else -> {
                initHorizontalPositions()
            }
        }
        initAmbientPosition()
    }

    private fun initLinearPosition() {
        val distance = 15f * scale
        // The row is centred vertically on centerX, using 60 percent of the digit height.
        val firstY = centerX - digit.height / 2 * 0.6f
        // Minutes start one scaled digit width left of centerX, so the minute pair straddles the
        // centre. For example, with width 100 and scale 1, minutes start at centerX-56.8, hours at
        // centerX-185.4 (two widths of 56.8 plus a 15 gap further left), and seconds at
        // centerX+71.8.
        val firstMinuteX = centerX - digit.width * 0.568f
        val firstHourX = firstMinuteX - (digit.width * 2 * 0.568f + distance)
        val firstSecondX = firstMinuteX + digit.width * 2 * 0.568f + distance

        secondRectangles =
            Pair(
                initDigitPosition(
                    left = firstSecondX,
                    top = firstY,
                    factorWidth = 0.568f,
                    factorHeight = 0.6f
                ),
                initDigitPosition(
                    left = firstSecondX + digit.width * 0.568f,
                    top = firstY,
                    factorWidth = 0.568f,
                    factorHeight = 0.6f
                )
            )

        hourRectangles =
            Pair(
                initDigitPosition(
                    left = firstHourX,
                    top = firstY,
                    factorWidth = 0.568f,
                    factorHeight = 0.6f
                ),
                initDigitPosition(
                    left = firstHourX + digit.width * 0.568f,
                    top = firstY,
                    factorWidth = 0.568f,
                    factorHeight = 0.6f
                )
            )

        minuteRectangles =
            Pair(
                initDigitPosition(
                    left = firstMinuteX,
                    top = firstY,
                    factorWidth = 0.568f,
                    factorHeight = 0.6f
                ),
                initDigitPosition(
                    left = firstMinuteX + digit.width * 0.568f,
                    top = firstY,
                    factorWidth = 0.568f,
                    factorHeight = 0.6f
                )
            )

        val rect = Rect()

        dotPaint.getTextBounds(":", 0, 1, rect)
        // Adds half the height of the ':' bounds to the vertical middle of the second minute
        // digit, giving a y used by both dot points.
        val dotPosY =
            minuteRectangles.second.top + (minuteRectangles.second.height() / 2) + (rect.height() / 2)

        // The first colon sits 7*scale right of the hour pair and the second 7*scale right of the
        // minute pair, which places it between minutes and seconds.
        dotPoint1 =
            PointF(hourRectangles.second.right + (7f * scale), dotPosY)

        dotPoint2 =
            PointF(minuteRectangles.second.right + (7f * scale), dotPosY)

        // Only the first character, "A", is measured, so rect holds that letter's bounds.
        amPmPaint.getTextBounds("AM", 0, 1, rect)
        // The label ends 20*scale before the right edge of the seconds pair and sits 15*scale
        // below the digit row, shifted down by half the letter height.
        amPmPosX = firstSecondX + (digit.width * 2 * 0.568f) - 20 * scale
        amPmPosY = firstY + (digit.height * 0.6f) + (15 * scale) + (rect.height() / 2)
    }

    private fun initVerticalPositions() {
        // Seconds are drawn at full digit size with their top at y0. The hour and minute row, at
        // 42 percent width and 45 percent height, sits above them with its bottom 10*scale above
        // y0.
        val x0 = 135f * scale
        val y0 = centerX - 30f * scale
        val firstY = y0 - 10f * scale - digit.height * 0.45f
        val firstX = 145f * scale
        // Minutes start 8*scale right of centerX, while hours start at a fixed 145*scale.
        val firstMinuteX = centerX + 8f * scale

        secondRectangles =
            Pair(
                initDigitPosition(
                    left = x0,
                    top = y0
                ),
                initDigitPosition(
                    left = x0 + digit.width,
                    top = y0
                )
            )

        hourRectangles =
            Pair(
                initDigitPosition(
                    left = firstX,
                    top = firstY,
                    factorWidth = 0.42f,
                    factorHeight = 0.45f
                ),
                initDigitPosition(
                    left = firstX + digit.width * 0.42f,
                    top = firstY,
                    factorWidth = 0.42f,
                    factorHeight = 0.45f
                )
            )

        minuteRectangles =
            Pair(
                initDigitPosition(
                    left = firstMinuteX,
                    top = firstY,
                    factorWidth = 0.42f,
                    factorHeight = 0.45f
                ),
                initDigitPosition(
                    left = firstMinuteX + digit.width * 0.42f,
                    top = firstY,
                    factorWidth = 0.42f,
                    factorHeight = 0.45f
                )
            )

        val rect = Rect()

        dotPaint.getTextBounds(":", 0, 1, rect)
        val posY =
            minuteRectangles.second.top + (minuteRectangles.second.height() / 2) + (rect.height() / 2)

        // Only dotPoint1, between hours and minutes, is set here; dotPoint2 keeps whatever an
        // earlier layout assigned.
        dotPoint1 =
            PointF(hourRectangles.second.right + (7f * scale), posY)

        // The label starts 7*scale right of the full-size seconds pair, and its y is 8*scale above
        // the bottom of those seconds.
        amPmPosX = x0 + (digit.width * 2) + 7f * scale
        amPmPosY = y0 + digit.height - 8f * scale
    }

    private fun initHorizontalPositions() {
        // Full-size seconds sit at x0 = 190*scale, to the right of the hour/minute block that
        // starts at 94*scale.
        val x0 = 190f * scale
        val y0 = centerX - 78f * scale
        val firstHourY = y0 + (7f * scale)
        // The minute row begins 2.5*scale below the bottom of the hour row, whose height is 45.5
        // percent of the digit.
        val firstMinuteY = firstHourY + 2.5f * scale + digit.height * 0.455f
        val firstX = 94f * scale

        secondRectangles =
            Pair(
                initDigitPosition(
                    left = x0,
                    top = y0
                ),
                initDigitPosition(
                    left = x0 + digit.width,
                    top = y0
                )
            )

        // Hours take the upper row (firstHourY) and minutes the lower row (firstMinuteY). Neither
        // dot point is reassigned in this layout.
        hourRectangles =
            Pair(
                initDigitPosition(
                    left = firstX,
                    top = firstHourY,
                    factorWidth = 0.45f,
                    factorHeight = 0.455f
                ),

                initDigitPosition(
                    left = firstX + digit.width * 0.45f,
                    top = firstHourY,
                    factorWidth = 0.45f,
                    factorHeight = 0.455f
                )
            )

        minuteRectangles =
            Pair(
                initDigitPosition(
                    left = firstX,
                    top = firstMinuteY,
                    factorWidth = 0.45f,
                    factorHeight = 0.455f
                ),
                initDigitPosition(
                    left = firstX + digit.width * 0.45f,
                    top = firstMinuteY,
                    factorWidth = 0.45f,
                    factorHeight = 0.455f
                )
            )

        val rect = Rect()

        amPmPaint.getTextBounds("AM", 0, 1, rect)
        amPmPosX = x0 + (digit.width * 2) + 7f * scale
        amPmPosY = y0 + digit.height - 8f * scale
    }

    private fun initAmbientPosition() {
        // Orientation 1 gets slightly larger ambient digits; every other value uses the same
        // factors as the vertical layout.
        val factorWidth = if (timeOrientation == 1) 0.58f else 0.42f
        val factorHeight = if (timeOrientation == 1) 0.6f else 0.45f

        // The row is centred vertically on centerX and then moved down by 3*scale.
        val firstY = centerX - ((digit.height / 2) * factorHeight) + (3f * scale)
        val firstX =
            if (timeOrientation == 1)
                // For orientation 1, the hour pair ends 8*scale left of centerX, mirroring minutes
                // that start 8*scale right of it. This leaves a 16*scale gap centred on centerX,
                // where dotPointAmbient is placed.
                centerX - (8f * scale) - (digit.width * 2f * 0.58f)
            else
                145f * scale

        val firstMinuteX = centerX + 8f * scale

        hourAmbientRectangles =
            Pair(
                initDigitPosition(
                    left = firstX,
                    top = firstY,
                    factorWidth = factorWidth,
                    factorHeight = factorHeight
                ),
                initDigitPosition(
                    left = firstX + digit.width * factorWidth,
                    top = firstY,
                    factorWidth = factorWidth,
                    factorHeight = factorHeight
                )
            )

        minuteAmbientRectangles =
            Pair(
                initDigitPosition(
                    left = firstMinuteX,
                    top = firstY,
                    factorWidth = factorWidth,
                    factorHeight = factorHeight
                ),
                initDigitPosition(
                    left = firstMinuteX + digit.width * factorWidth,
                    top = firstY,
                    factorWidth = factorWidth,
                    factorHeight = factorHeight
                )
            )

        // Only orientation 3 puts the label beside the minute pair, 5*scale to the right and
        // 5*scale above its bottom. Orientations 1 and 2 and any other value place it below,
        // 27*scale in from the right edge and 20*scale under the digits.
        amPmPosAmbient = when (timeOrientation) {
            1 -> {
                PointF(
                    minuteAmbientRectangles.second.right - (27f * scale),
                    minuteAmbientRectangles.second.bottom + (20f * scale)
                )
            }
            2 -> {
                PointF(
                    minuteAmbientRectangles.second.right - (27f * scale),
                    minuteAmbientRectangles.second.bottom + (20f * scale)
                )
            }
            3 -> {
                PointF(
                    minuteAmbientRectangles.second.right + (5f * scale),
                    minuteAmbientRectangles.second.bottom - (5f * scale)
                )
            }
            else -> {
                PointF(
                    minuteAmbientRectangles.second.right - (27f * scale),
                    minuteAmbientRectangles.second.bottom + (20f * scale)
                )
            }
        }

        val rect = Rect()
        dotPaint.getTextBounds(":", 0, 1, rect)
        // The ambient colon is horizontally at centerX and uses the same vertical centring as the
        // interactive dots.
        dotPointAmbient = PointF(
            centerX,
            minuteAmbientRectangles.second.top + minuteAmbientRectangles.second.height() / 2 + rect.height() / 2
        )
    }

    /**
     * Builds a rectangle of the digit's size scaled by the factors, with the defaults giving full
     * size. For example, left 10, top 20, a 100x150 digit and factors 0.42/0.45 give RectF(10, 20,
     * 52, 87.5).
     */
    private fun initDigitPosition(
        left: Float,
        top: Float,
        factorWidth: Float = 1f,
        factorHeight: Float = 1f
    ): RectF {
        return RectF(
            left,
            top,
            left + (digit.width * factorWidth),
            top + (digit.height * factorHeight)
        )
    }

    /**
     * Returns the stored RectF itself, so a caller that mutates it changes the layout until the
     * next initPositions call.
     */
    fun hourFirstDigitRectF(mAmbient: Boolean): RectF {
        return if (mAmbient) hourAmbientRectangles.first
        else hourRectangles.first
    }

    fun hourSecondDigitRectF(mAmbient: Boolean): RectF {
        return if (mAmbient) hourAmbientRectangles.second
        else hourRectangles.second
    }

    fun minuteFirstDigitRectF(mAmbient: Boolean): RectF {
        return if (mAmbient) minuteAmbientRectangles.first
        else minuteRectangles.first
    }

    fun minuteSecondDigitRectF(mAmbient: Boolean): RectF {
        return if (mAmbient) minuteAmbientRectangles.second
        else minuteRectangles.second
    }

    /**
     * Seconds have only an interactive layout, so these getters take no ambient flag.
     */
    fun secondFirstDigitRectF(): RectF {
        return secondRectangles.first
    }

    fun secondSecondDigitRectF(): RectF {
        return secondRectangles.second
    }

    /**
     * The ambient value comes from amPmPosAmbient, and the interactive value comes from the field
     * with the same name as this function.
     */
    fun amPmPosX(mAmbient: Boolean): Float {
        return if (mAmbient) amPmPosAmbient.x else amPmPosX
    }

    fun amPmPosY(mAmbient: Boolean): Float {
        return if (mAmbient) amPmPosAmbient.y else amPmPosY
    }
}
