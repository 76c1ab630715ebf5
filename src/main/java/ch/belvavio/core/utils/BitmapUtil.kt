/*
 * Loads drawable resources as bitmaps and scales or tints them, using the scale given at
 * construction whenever a caller leaves scaleFactor out. Single-resource loads decode the
 * drawable, then pass it through getScaledBitmap. The tinted variant adds getColoredBitmap after
 * scaling. initImageArray builds numbered frame sequences by looking drawables up by name.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class BitmapUtil (private val context:Context, private val scale: Float = 1f) {
    private val resources: Resources = context.resources
    /**
     * Because decoding skips density scaling, the output size depends only on the bitmap's pixel
     * size and scaleFactor.
     */
    fun getScaledBitmapFromRes(resId:Int, scaleFactor:Float = this.scale): Bitmap {
        val options = BitmapFactory.Options()
        options.inScaled = false    // no density scaling on decode
        val bitmap = BitmapFactory.decodeResource(resources, resId, options)

        return getScaledBitmap(bitmap, scaleFactor)
    }

    /**
     * Each dimension is multiplied and then truncated. For example, 200×150 at 0.5 gives 100×75,
     * and 5 pixels at 0.3 gives 1. Each result must be at least 1 pixel for the scaled bitmap to
     * be created.
     */
    fun getScaledBitmap(bitmap: Bitmap, scaleFactor:Float = this.scale): Bitmap {
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scaleFactor).toInt(), (bitmap.height * scaleFactor).toInt(), true)
    }

    fun initImageArray(resCommonName:String, lastIndex:Int):ArrayList<Bitmap> {
        return initImageArray(resCommonName, lastIndex, 0)
    }

    /**
     * Decodes drawables named resCommonName plus each index from startIndex to lastIndex,
     * inclusive. For example, "frame" with 0..2 yields frame0, frame1 and frame2, in that order.
     * If startIndex is greater than lastIndex, the list is empty. These decodes use default
     * options, so density scaling applies before scaleFactor does.
     */
    fun initImageArray(resCommonName:String, lastIndex:Int, startIndex:Int, scaleFactor: Float = this.scale):ArrayList<Bitmap> {
        val bitmapArray = arrayListOf<Bitmap>()

        for (index in startIndex..lastIndex) {
            // Every name in the range has to exist as a drawable in this package.
            val resId = resources.getIdentifier(resCommonName + "${index}", "drawable", context.packageName)

            val bitmap = BitmapFactory.decodeResource(resources, resId)
            bitmapArray.add(getScaledBitmap(bitmap, scaleFactor))
        }
        return bitmapArray
    }

    /**
     * Scales the image to exactly newWidth×newHeight, so the aspect ratio can change. For example,
     * 100×50 resized to 50×50 applies x 0.5 and y 1.0.
     */
    private fun getResizedBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()

        matrix.postScale(scaleWidth, scaleHeight)
        // RECREATE THE NEW BITMAP
        val resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, false
        )
        // The source bitmap is recycled, so callers must not draw or reuse it after this call.
        bitmap.recycle()
        return resizedBitmap
    }

    /**
     * scaleFactor comes before color, so callers who keep the default scale must pass color as a
     * named argument.
     */
    fun getScaledColoredBitmapFromRes(resId: Int, scaleFactor: Float = this.scale, @ColorRes color: Int): Bitmap {
        val options = BitmapFactory.Options()
        options.inScaled = false    // no density scaling on decode
        val bitmap = BitmapFactory.decodeResource(resources, resId, options)

        return getColoredBitmap(getScaledBitmap(bitmap, scaleFactor), color)
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size, leaving the source unchanged.
     * MULTIPLY with the color tints the image: white pixels become the color and black pixels stay
     * black.
     */
    fun getColoredBitmap(bitmap: Bitmap, @ColorRes colorResID: Int): Bitmap {
        val bitmapResult = Bitmap.createBitmap(bitmap.width,
                bitmap.height, Bitmap.Config.ARGB_8888)
        val canvasResult = Canvas(bitmapResult)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true

        paint.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, colorResID),
                PorterDuff.Mode.MULTIPLY
        )
        canvasResult.drawBitmap(bitmap, 0f, 0f, paint)

        return bitmapResult
    }
}
