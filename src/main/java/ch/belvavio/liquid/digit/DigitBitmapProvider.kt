/*
 * Chooses the bitmap for one digit slot on each call and plays a transition when the digit
 * changes. getDigitBitmap compares the new digit with the one from the last animated call. On a
 * change, initBitmapArray fetches that pair's frame list from the shared DigitManager by
 * reflection, and later calls advance index through it until the last frame.
 */
package ch.belvavio.liquid.digit

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class DigitBitmapProvider(val context: Context) {
    private val TAG = javaClass.simpleName
    private val digitManager = DigitManager.getInstance(context)
    /**
     * -1 means no animated call has happened yet. It is only updated on the animated path, so with
     * animation off no transition ever starts.
     */
    private var previousDigit = -1
    private var currentDigit = -1
    private var bitmapFrames: ArrayList<Bitmap>? = null
    private lateinit var digitBitmap: Bitmap

    private var index = 0
    private var isAnimationFinished = false

    fun getDigitBitmap(digit: Int, isAnimationOn: Boolean = true, isAmbient: Boolean = false): Bitmap {
        currentDigit = digit

        if (currentDigit != previousDigit && previousDigit >= 0) {
            isAnimationFinished = false
            initBitmapArray()
        }

        if (isAmbient) return digitManager.ambientDigits[currentDigit]
        if (isAnimationOn && !isAnimationFinished) {
            digitBitmap = bitmapFrames?.let {
                when {
                    // An empty list (no getter for this pair, or released frames) shows the old
                    // digit for one call. The next call has previousDigit equal to currentDigit
                    // and shows the new one.
                    it.size < 1 -> digitManager.digits[if (previousDigit < 0) currentDigit else previousDigit]
                    else -> {
                        // Each frame is shown for two ticks
                        val frame = if (index <= it.size * 2 - 2) {
                            it[index / 2]
                        } else {
                            // With eight frames, index 0 to 14 maps to frames 0 to 7. Index 15
                            // repeats the last frame and ends the animation.
                            isAnimationFinished = true
                            it[it.size - 1]
                        }
                        index++
                        frame
                    }
                }
            } ?: digitManager.digits[if (previousDigit < 0) currentDigit else previousDigit]

            previousDigit = currentDigit
            return digitBitmap
        }
        return digitManager.digits[currentDigit]
    }

    private fun initBitmapArray() {
        // Frames stay empty if the getter is missing or throws. For example, a lateinit list read
        // before being set throws inside invoke and is caught as InvocationTargetException.
        bitmapFrames = ArrayList()
        index = 0
        try {
            // Transition frames are looked up by their getter name, e.g. getDigit0_1
            val method:Method? = digitManager.javaClass.declaredMethods.find { it.name == "getDigit${previousDigit}_$currentDigit" }
            method?.let{ it ->
                bitmapFrames = it.invoke(digitManager) as ArrayList<Bitmap>
            }
        } catch (e: IllegalAccessException) { Log.e(TAG, e.message.toString())
            e.printStackTrace()
        } catch (e: InvocationTargetException) { Log.e(TAG, e.message.toString())
            e.printStackTrace()
        } catch (e: NoSuchMethodException) { Log.e(TAG, e.message.toString())
            e.printStackTrace()
        }
    }
}
