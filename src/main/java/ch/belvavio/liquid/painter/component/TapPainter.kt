/*
 * Plays a short frame-by-frame bitmap animation centred on the last tapped point, and only in
 * normal mode, because drawAmbient draws nothing. initTap starts playback and records the point.
 * Each later drawNormal call then draws one frame and moves to the next, so the animation advances
 * once per redraw.
 */
package ch.belvavio.liquid.painter.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import ch.belvavio.core.utils.BitmapUtil
import ch.belvavio.liquid.painter.Painter
import ch.belvavio.liquid.utility.scale

class TapPainter(context: Context) : Painter(context) {

    private var touchCoordX: Float = 0F
    private var touchCoordY: Float = 0F
    private var shouldPlayFeedbackSequence = false
    private var feedbackSequenceIndex = 0
    /**
     * The frames are loaded once here, scaled to half of `scale`, and the painter reuses them for
     * every tap.
     */
    private var feedbackSequences = BitmapUtil(context).initImageArray("feedback_sequence_", 11, 0, scaleFactor = scale /2)

    /**
     * This call does not reset feedbackSequenceIndex, so tapping again during playback moves the
     * animation to the new point and continues from the current frame.
     */
    fun initTap(touchX: Float, touchY: Float) {
        shouldPlayFeedbackSequence = true
        touchCoordX = touchX
        touchCoordY = touchY
    }

    override fun drawNormal(canvas: Canvas) {
        drawFeedBackSequence(canvas)
    }

    private fun drawFeedBackSequence(canvas: Canvas) {
        if (shouldPlayFeedbackSequence) {
            canvas.save()
            // After the last frame comes one pass that draws nothing and resets the index to 0, so
            // the next tap starts from the first frame.
            if (feedbackSequenceIndex >= feedbackSequences.size) {
                shouldPlayFeedbackSequence = false
                feedbackSequenceIndex = 0
            } else {
                // Subtracting half the frame's width and height centres the frame on the touch
                // point.
                val coordX = touchCoordX - feedbackSequences[feedbackSequenceIndex].width / 2
                val coordY = touchCoordY - feedbackSequences[feedbackSequenceIndex].height / 2
                canvas.drawBitmap(
                    feedbackSequences[feedbackSequenceIndex],
                    coordX, coordY,
                    paint
                )
                feedbackSequenceIndex++
            }
            canvas.restore()
        }
    }

    override fun drawAmbient(canvas: Canvas) {
    }
}
