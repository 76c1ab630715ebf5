// Stand-in for the Wear OS support library's ComplicationDrawable, which no registry serves. The
// real one is a renderer of complication text, icons and ranges; this one draws a plain ring in its
// bounds in the current mode's title colour, so that a complication with data shows where it is.
package android.support.wearable.complications.rendering

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.support.wearable.complications.ComplicationData

class ComplicationDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var data: ComplicationData? = null
    private var inAmbientMode = false
    private var titleColorActive = Color.WHITE
    private var titleColorAmbient = Color.WHITE

    fun setContext(context: Context) {}

    fun setComplicationData(complicationData: ComplicationData?) {
        data = complicationData
        invalidateSelf()
    }

    fun setInAmbientMode(inAmbientMode: Boolean) {
        this.inAmbientMode = inAmbientMode
        invalidateSelf()
    }

    // No images are drawn here, so the ambient image filter has nothing to act on.
    fun setImageColorFilterAmbient(colorFilter: ColorFilter?) {}

    fun setTitleColorActive(color: Int) { titleColorActive = color }
    fun setTitleColorAmbient(color: Int) { titleColorAmbient = color }
    fun setTextColorActive(color: Int) {}
    fun setTextColorAmbient(color: Int) {}
    fun setIconColorActive(color: Int) {}
    fun setIconColorAmbient(color: Int) {}

    fun draw(canvas: Canvas, currentTimeMillis: Long) = draw(canvas)

    override fun draw(canvas: Canvas) {
        if (data == null) return
        val ring = RectF(bounds)
        paint.strokeWidth = ring.width() / 12
        ring.inset(paint.strokeWidth / 2, paint.strokeWidth / 2)
        paint.color = if (inAmbientMode) titleColorAmbient else titleColorActive
        canvas.drawOval(ring, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Drawable.getOpacity is deprecated")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
