/*
 * Fans watch-face events out to a list of painters. The time, tap, date/day and complication
 * painters are registered in that order at construction. They are drawn in that order each frame,
 * so later ones paint over earlier ones. Events that concern every painter loop over the list.
 * Tap, date-format, complication, digit-animation and day/date visibility events go straight to
 * one painter through its field.
 */
package ch.belvavio.liquid.painter

import android.content.Context
import android.graphics.Canvas
import android.support.wearable.complications.ComplicationData
import ch.belvavio.liquid.painter.component.ComplicationPainter
import ch.belvavio.liquid.painter.component.DateDayPainter
import ch.belvavio.liquid.painter.component.TapPainter
import ch.belvavio.liquid.painter.component.TimePainter
import ch.belvavio.liquid.utility.PreferencesManager
import java.util.ArrayList

class PaintManager(private val context: Context, val scale: Float) {
    /**
     * Order of this list is both the draw order and the dispatch order for broadcast events.
     */
    private val painters = ArrayList<Painter>()
    private val timePainter = TimePainter(context)
    private val tapPainter = TapPainter(context)
    private val dateDayPainter: DateDayPainter = DateDayPainter(context)
    private val complicationPainter: ComplicationPainter = ComplicationPainter(context)

    init {
        initPainters()
    }

    fun onDraw(canvas: Canvas) {
        painters.forEach {
            it.onDraw(canvas)
        }
    }

    fun updateAmbient(mAmbient: Boolean) {
        painters.forEach {
            it.updateAmbient(mAmbient)
        }
    }

    fun onAmbientModeChanges() {
        painters.forEach {
            it.onAmbientModeChanges()
        }
    }

    fun onTimeFormatChange() {
        painters.forEach {
            it.onTimeFormatUpdated()
        }
    }

    fun onTimeZoneChanged() {
        painters.forEach { it.updateTimeZone() }

    }

    fun addPainter(painter: Painter) {
        // Duplicates are detected with equals, so adding an already registered painter has no
        // effect.
        if (!painters.contains(painter)) painters.add(painter)
    }

    fun removePainter(painter: Painter) {
        // Removal only stops list broadcasts. Methods below that call the painter fields directly
        // still reach a removed painter.
        if (painters.contains(painter)) painters.remove(painter)

    }

    private fun initPainters() {
        addPainter(timePainter)
        addPainter(tapPainter)
        addPainter(dateDayPainter)
        addPainter(complicationPainter)

    }

    fun onTimeTick() {
        painters.forEach { it.onTimeTick() }
    }

    fun onTap(x: Float, y: Float) {
        // The tap effect starts only when the preference returns 1. Complications receive every
        // tap regardless.
        if (PreferencesManager.shouldShowTap(context) == 1)
            tapPainter.initTap(x, y)
        complicationPainter.onTap(x, y)

    }

    fun onTimeOrientationChange() {
        painters.forEach { it.onTimeOrientationChange() }

    }

    fun onDateFormatChange() {
        dateDayPainter.updateDateFormat()
    }

    fun onComplicationDataUpdate(watchFaceComplicationId: Int, complicationData: ComplicationData) {
        complicationPainter.updateComplicationData(watchFaceComplicationId, complicationData)
        // The complication data is stored before the date painter is told, so it sees the new
        // state.
        dateDayPainter.onComplicationDataUpdated()
    }

    fun onWatchThemeChanged() {
        PreferencesManager.getWatchTheme(context)
        painters.forEach {
            it.onThemeChanged()
        }
    }

    fun onDigitAnimationChanged() {
        timePainter.onDigitAnimationStatusChanged()

    }

    fun onDayDateDisplayChanged() {
        dateDayPainter.onItemVisibilityChange()
    }

}
