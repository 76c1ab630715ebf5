/*
 * Draws a filled circle behind the image, the circle's colour set apart from the image's tint.
 */
package ch.belvavio.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An image drawn tinted over a filled circle.
 */
class CircledImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    fun setCircleColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }

    fun setImageTint(color: Int) = setColorFilter(color)

    override fun onDraw(canvas: Canvas) {
        // Radius is half the shorter side, so a 100x60 view gets a centred circle of radius 30; it
        // is drawn before super so the image lies on top of it.
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, circlePaint)
        super.onDraw(canvas)
    }
}
