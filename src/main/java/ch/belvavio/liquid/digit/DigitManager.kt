/*
 * Loads the digit bitmaps tinted with the watch theme and holds them for DigitBitmapProvider,
 * which gets the instance through the companion SingletonHolder. Static digits for normal and
 * ambient mode live in two lists indexed by digit value. Each supported digit change has its own
 * list of transition frames, which the provider reads through the generated getters. The init
 * block builds all three sets. onThemeChanged rebuilds everything with the new colors, while
 * onDigitAnimationChanged only loads or empties the frame lists.
 */
package ch.belvavio.liquid.digit

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import ch.belvavio.core.utils.BitmapUtil
import ch.belvavio.core.utils.SingletonHolder
import ch.belvavio.liquid.R
import ch.belvavio.liquid.utility.PreferencesManager
import ch.belvavio.liquid.utility.scale

class DigitManager(private val context: Context) {
    private val TAG = javaClass.simpleName
    private val resources: Resources = context.resources
    private val uiUtility = BitmapUtil(context, scale)
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this and
     * isAnimationOn are set before the init block below reads them. Moving that block above them
     * would use them unset.
     */
    private var colorTheme = PreferencesManager.getWatchTheme(context)

    /**
     * Index equals the digit shown. Index 0 is frame 0 of the 0→1 transition, and index d from 1
     * to 9 is frame 7, the last of the (d-1)→d transition, so the static image matches where that
     * animation ends.
     */
    val digits = ArrayList<Bitmap>()
    val ambientDigits = ArrayList<Bitmap>()

    private var isAnimationOn = PreferencesManager.isDigitAnimationOn(context)

    // Public getters are looked up by name via reflection in DigitBitmapProvider
    lateinit var digit0_1: ArrayList<Bitmap>
        private set
    /**
     * These thirteen pairs are the only transitions with lists. Any other change, such as 3→0,
     * finds no getter, and the provider falls back to the static digits.
     */
    lateinit var digit1_0: ArrayList<Bitmap>
        private set
    lateinit var digit1_2: ArrayList<Bitmap>
        private set
    lateinit var digit2_0: ArrayList<Bitmap>
        private set
    lateinit var digit2_3: ArrayList<Bitmap>
        private set
    lateinit var digit3_4: ArrayList<Bitmap>
        private set
    lateinit var digit4_5: ArrayList<Bitmap>
        private set
    lateinit var digit5_0: ArrayList<Bitmap>
        private set
    lateinit var digit5_6: ArrayList<Bitmap>
        private set
    lateinit var digit6_7: ArrayList<Bitmap>
        private set
    lateinit var digit7_8: ArrayList<Bitmap>
        private set
    lateinit var digit8_9: ArrayList<Bitmap>
        private set
    lateinit var digit9_0: ArrayList<Bitmap>
        private set

    init {
        initDigits()
        initDigitFrames()
        initAmbientDigits()
    }

    fun onThemeChanged() {
        colorTheme = PreferencesManager.getWatchTheme(context)
        initDigits()
        initDigitFrames()
        initAmbientDigits()
    }

    fun onDigitAnimationChanged() {
        isAnimationOn = PreferencesManager.isDigitAnimationOn(context)
        initDigitFrames()
    }

    /**
     * Each list is replaced with a new empty one rather than cleared, so a list the provider
     * already holds keeps its bitmaps. Later lookups get an empty list and show static digits.
     */
    private fun releaseResources() {
        digit0_1 = ArrayList()
        digit1_0 = ArrayList()
        digit1_2 = ArrayList()
        digit2_0 = ArrayList()
        digit2_3 = ArrayList()
        digit3_4 = ArrayList()
        digit4_5 = ArrayList()
        digit5_0 = ArrayList()
        digit5_6 = ArrayList()
        digit6_7 = ArrayList()
        digit7_8 = ArrayList()
        digit8_9 = ArrayList()
        digit9_0 = ArrayList()
    }

    /**
     * Clearing first makes a theme change replace the ten entries instead of appending. The
     * provider indexes this list directly by digit, so it must hold exactly ten, in order.
     */
    private fun initDigits() {
        digits.clear()
        digits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_0_1_0, color = colorTheme.timeColor))
        digits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_0_1_7, color = colorTheme.timeColor))
        digits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_1_2_7, color = colorTheme.timeColor))
        digits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_2_3_7, color = colorTheme.timeColor))
        digits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_3_4_7, color = colorTheme.timeColor))
        digits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_4_5_7, color = colorTheme.timeColor))
        digits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_5_6_7, color = colorTheme.timeColor))
        digits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_6_7_7, color = colorTheme.timeColor))
        digits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_7_8_7, color = colorTheme.timeColor))
        digits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_8_9_7, color = colorTheme.timeColor))
    }

    /**
     * These are the same images as digits but tinted with ambientTimeColor. Ambient mode has no
     * transition frames.
     */
    private fun initAmbientDigits() {
        ambientDigits.clear()
        ambientDigits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_0_1_0, color = colorTheme.ambientTimeColor))
        ambientDigits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_0_1_7, color = colorTheme.ambientTimeColor))
        ambientDigits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_1_2_7, color = colorTheme.ambientTimeColor))
        ambientDigits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_2_3_7, color = colorTheme.ambientTimeColor))
        ambientDigits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_3_4_7, color = colorTheme.ambientTimeColor))
        ambientDigits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_4_5_7, color = colorTheme.ambientTimeColor))
        ambientDigits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_5_6_7, color = colorTheme.ambientTimeColor))
        ambientDigits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_6_7_7, color = colorTheme.ambientTimeColor))
        ambientDigits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_7_8_7, color = colorTheme.ambientTimeColor))
        ambientDigits.add(uiUtility.getScaledColoredBitmapFromRes(R.drawable.digit_frame_8_9_7, color = colorTheme.ambientTimeColor))
    }

    private fun initDigitFrames() {
        if (!isAnimationOn) {
            // Only digit0_1 is checked because all thirteen lists are assigned together. If
            // animation was off from the start, they stay uninitialized, and the provider's
            // reflective getter call fails and leaves its frames empty.
            if (::digit0_1.isInitialized) releaseResources()
        } else {
            digit0_1 = initImageArray("digit_frame_", 0, 1)
            digit1_0 = initImageArray("digit_frame_", 1, 0)
            digit1_2 = initImageArray("digit_frame_", 1, 2)
            digit2_0 = initImageArray("digit_frame_", 2, 0)
            digit2_3 = initImageArray("digit_frame_", 2, 3)
            digit3_4 = initImageArray("digit_frame_", 3, 4)
            digit4_5 = initImageArray("digit_frame_", 4, 5)
            digit5_0 = initImageArray("digit_frame_", 5, 0)
            digit5_6 = initImageArray("digit_frame_", 5, 6)
            digit6_7 = initImageArray("digit_frame_", 6, 7)
            digit7_8 = initImageArray("digit_frame_", 7, 8)
            digit8_9 = initImageArray("digit_frame_", 8, 9)
            digit9_0 = initImageArray("digit_frame_", 9, 0)
        }
    }

    /**
     * Builds one transition list from drawables resolved by name with getIdentifier, for example
     * digit_frame_2_3_0 through digit_frame_2_3_7. Each frame is scaled by scale and tinted with
     * timeColor, never with the ambient color.
     */
    private fun initImageArray(resCommonName: String, startDigit: Int, endDigit: Int):ArrayList<Bitmap> {
        val bitmaps = ArrayList<Bitmap>()

        // The range is inclusive, so each list holds eight frames (0 to 7). At two calls per frame
        // in the provider, one transition lasts 16 calls.
        val imageNumber = 7
        for (i in 0..imageNumber) {
            var bitmap = BitmapFactory.decodeResource(
                resources,
                resources.getIdentifier(
                    "$resCommonName${startDigit}_${endDigit}_$i",
                    "drawable",
                    context.packageName
                )
            )
            bitmap = uiUtility.getScaledBitmap(bitmap, scale)
            bitmaps.add(uiUtility.getColoredBitmap(bitmap, colorTheme.timeColor))
        }
        return bitmaps
    }

    /**
     * Gives the class the getInstance(context) entry point that DigitBitmapProvider uses, so all
     * providers share these lists.
     */
    companion object : SingletonHolder<DigitManager, Context>(::DigitManager)
}
