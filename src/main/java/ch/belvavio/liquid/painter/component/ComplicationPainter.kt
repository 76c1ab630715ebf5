/*
 * Draws two watch-face complications, left and right, through ComplicationDrawable and routes taps
 * on them to their actions. Incoming ComplicationData is stored in activeComplicationDatas and
 * pushed into the drawable with the same id. Drawing, ambient switching and recoloring then walk
 * those stored ids, acting only on ids the preferences mark as on. Drawing bounds are rebuilt from
 * the time-orientation preference, and each rebuild also derives the smaller touch rectangles that
 * onTap tests. Construction runs initializeComplication, which creates both maps and both touch
 * rectangles before any draw or tap.
 */
package ch.belvavio.liquid.painter.component

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.Log
import android.util.SparseArray
import androidx.core.util.forEach

import ch.belvavio.core.widget.reduceAreaBy
import ch.belvavio.liquid.LiquidWatchFace
import ch.belvavio.liquid.R
import ch.belvavio.liquid.painter.Painter
import ch.belvavio.liquid.utility.COMPLICATION_IDS
import ch.belvavio.liquid.utility.ComplicationLocation
import ch.belvavio.liquid.utility.PreferencesManager
import ch.belvavio.liquid.utility.centerX
import ch.belvavio.liquid.utility.centerY
import ch.belvavio.liquid.utility.getComplicationId
import ch.belvavio.liquid.utility.scale

class ComplicationPainter(context: Context) : Painter(context) {
    
    private val TAG = javaClass.simpleName
    
    /**
     * Cached copy of the orientation preference; initBounds re-reads it before choosing a layout,
     * so this starting value is never used to pick one.
     */
    private var timeOrientation: Int = 2
    
    /* Maps active complication ids to the data for that complication.
    */
    private lateinit var activeComplicationDatas: SparseArray<ComplicationData>
    
    /**
     * Keyed 1 for left and 2 for right; lookups elsewhere assume those keys exist, and
     * SparseArray.get returns null for any other key.
     */
    private lateinit var complicationDrawables: SparseArray<ComplicationDrawable>
    
    /**
     * Bounds start empty and are replaced by initBounds during construction; the touch rectangles
     * below are derived from them.
     */
    private var leftComplicationBound = RectF()
    private var rightComplicationBound = RectF()
    
    /*
     * Touch area bounds, reduced from the complication bounds
     */
    private lateinit var leftComplicationTouchBound: RectF
    /**
     * Assigned only in applyBounds, which runs from the init block, so onTap can read both once
     * construction completes.
     */
    private lateinit var rightComplicationTouchBound: RectF

    
    /**
     * Runs after the property initializers above, so the empty bounds already exist when
     * initializeComplication replaces them.
     */
    init {
        initializeComplication()
    }
    
    /**
     * An orientation change switches between the bottom-row and side-by-side layouts, so both
     * drawing and touch rectangles are rebuilt.
     */
    override fun onTimeOrientationChange() {
        super.onTimeOrientationChange()
        initBounds()
    }
    
    /**
     * Order matters: both SparseArrays must exist before initBounds, which reads drawables 1 and
     * 2, and before initPaint, which iterates the data map (still empty here, so no colors are
     * applied yet).
     */
    private fun initializeComplication() {
        // Creates a ComplicationDrawable for each location where the user can render a complication
        // on the watch face.
        activeComplicationDatas = SparseArray(COMPLICATION_IDS.size)
        
        // Each side loads its own drawable from the same resource so the two can hold different
        // data and bounds.
        val leftComplicationDrawable =
            context.getDrawable(R.drawable.custom_complication_styles) as ComplicationDrawable
        leftComplicationDrawable.setContext(context)
        
        val rightComplicationDrawable =
            context.getDrawable(R.drawable.custom_complication_styles) as ComplicationDrawable
        rightComplicationDrawable.setContext(context)
        
        // CLEAR mode turns the filtered image pixels fully transparent, so complication images are
        // not visible in ambient mode.
        val mutedColorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.CLEAR)
        leftComplicationDrawable.setImageColorFilterAmbient(mutedColorFilter)
        rightComplicationDrawable.setImageColorFilterAmbient(mutedColorFilter)
        
        complicationDrawables = SparseArray(COMPLICATION_IDS.size)
        
        // Adds new ComplicationDrawable to SparseArray (left = id 1, right = id 2).
        complicationDrawables.put(1, leftComplicationDrawable)
        complicationDrawables.put(2, rightComplicationDrawable)
    
        // set bounds for rendering complications.
        initBounds()
        
        initPaint()
    }
    
    /**
     * Updates a complication with the supplied ComplicationData using
     * [ComplicationDrawable.setComplicationData].
     *
     * @param watchFaceComplicationId Used to retrieve [ComplicationDrawable] from complication ID.
     * @param complicationData        The ComplicationData to be sent to the [ComplicationDrawable]
     */
    fun updateComplicationData(watchFaceComplicationId: Int, complicationData: ComplicationData) {
        // Stored before the drawable update so that the initPaint call below finds this id and
        // colors it.
        activeComplicationDatas.put(watchFaceComplicationId, complicationData)
        
        // watchFaceComplicationId must be 1 or 2; no other id has a drawable.
        complicationDrawables.get(watchFaceComplicationId)
            .setComplicationData(complicationData)
        
        // Recolors every stored complication, because a newly received id has had no colors
        // applied yet.
        initPaint()
    }
    
    private fun initBounds() {
        // Value 2 selects the vertical layout; every other value selects the horizontal one.
        timeOrientation = PreferencesManager.getTimeOrientation(context)
        if (timeOrientation != 2) {
            initHorizontalBounds()
        } else {
            initVerticalBounds()
        }
    }
    
    private fun initHorizontalBounds() {
        // Both complications are scaled 150×150 squares near the bottom edge, inset 100 from the
        // sides and 10 from the bottom. With scale 1 and centerX = centerY = 300, left is (100,
        // 440, 250, 590) and right is (350, 440, 500, 590).
        val complicationWidth = 150 * scale
        val complicationHeight = 150 * scale
        
        leftComplicationBound = RectF(
            100 * scale,
            centerY * 2 - (complicationHeight + 10 * scale),
            100 * scale + complicationWidth,
            centerY * 2 - 10 * scale
        )
        
        rightComplicationBound = RectF(
            centerX * 2 - (100 * scale + complicationWidth),
            centerY * 2 - (complicationHeight + 10 * scale),
            centerX * 2 - 100 * scale,
            centerY * 2 - 10 * scale
        )
        
        applyBounds()
    }
    
    private fun initVerticalBounds() {
        // Side-by-side layout: scaled 140-wide squares inset 10 from each side, centered 10 below
        // centerX on the y axis. With scale 1 and centerX 300, left is (10, 240, 150, 380) and
        // right is (450, 240, 590, 380).
        val complicationWidth = 140 * scale
        
        leftComplicationBound = RectF(
            10 * scale,
            centerX + 10 * scale - complicationWidth / 2,
            10 * scale + complicationWidth,
            centerX + 10 * scale + complicationWidth / 2
        )
        
        rightComplicationBound = RectF(
            centerX * 2 - (10 * scale + complicationWidth),
            centerX + 10 * scale - complicationWidth / 2,
            centerX * 2 - 10 * scale,
            centerX + 10 * scale + complicationWidth / 2
        )
        
        applyBounds()
    }
    
    private fun applyBounds() {
        // roundOut expands to the enclosing integer Rect, so fractional scaled edges are rounded
        // outward rather than cut off.
        complicationDrawables.get(1).bounds =
            Rect().also { leftComplicationBound.roundOut(it) }
        complicationDrawables.get(2).bounds =
            Rect().also { rightComplicationBound.roundOut(it) }
    
        // Touch areas are recomputed on every call so they follow each bounds change; they come
        // from reduceAreaBy with 20 scaled units.
        leftComplicationTouchBound = leftComplicationBound.reduceAreaBy(20 * scale)
        rightComplicationTouchBound = rightComplicationBound.reduceAreaBy(20 * scale)
    }
    
    override fun updateAmbient(isAmbient: Boolean) {
        super.updateAmbient(isAmbient)
        
        // Only ids that have received data and are switched on change mode; the data value itself
        // is unused.
        activeComplicationDatas.forEach { watchFaceComplicationId, watchFaceComplicationData ->
            if (PreferencesManager.isComplicationOn(context, watchFaceComplicationId)) {
                complicationDrawables.get(watchFaceComplicationId).setInAmbientMode(isAmbient)
            }
        }
    }
    
    private fun initPaint() {
        // The base ambient paint setup runs first, then each enabled complication that has data
        // takes its colors from the current colorTheme.
        super.initAmbientPaint()
        activeComplicationDatas.forEach { watchFaceComplicationId, watchFaceComplicationData ->
            if (PreferencesManager.isComplicationOn(context, watchFaceComplicationId)) {
                complicationDrawables.get(watchFaceComplicationId).apply {
                    // Title and icon share the tile color, in both the active and the ambient
                    // variants.
                    setTitleColorActive(context.getColor(colorTheme.complicationTileColor))
                    setTextColorActive(context.getColor(colorTheme.complicationTextColor))
                    setTitleColorAmbient(context.getColor(colorTheme.ambientComplicationTileColor))
                    setTextColorAmbient(context.getColor(colorTheme.ambientComplicationTextColor))
                    setIconColorActive(context.getColor(colorTheme.complicationTileColor))
                    setIconColorAmbient(context.getColor(colorTheme.ambientComplicationTileColor))
                }
            }
        }
    }
    
    override fun drawAmbient(canvas: Canvas) {
        // ambientMode 1 hides the complications entirely while ambient.
        if (ambientMode == 1)
            return
        drawComplication(canvas)
    }
    
    override fun drawNormal(canvas: Canvas) {
        drawComplication(canvas)
    }
    
    private fun drawDebugRectangles(canvas: Canvas) {
        canvas.drawRect(leftComplicationBound, paint.apply {color = Color.RED})
        canvas.drawRect(
            leftComplicationTouchBound,
            paint.apply {color = Color.BLUE}
        )
        
        canvas.drawRect(rightComplicationBound, paint.apply {color = Color.RED})
        canvas.drawRect(
            rightComplicationTouchBound,
            paint.apply {color = Color.BLUE}
        )
    }
    
    private fun drawComplication(canvas: Canvas) {
        activeComplicationDatas.forEach { watchFaceComplicationId, watchFaceComplicationData ->
            if (PreferencesManager.isComplicationOn(context, watchFaceComplicationId)) {
                // The current time is passed because ComplicationDrawable renders time-dependent
                // text against it.
                complicationDrawables.get(watchFaceComplicationId)
                    .draw(canvas, System.currentTimeMillis())
            }
        }
    }
    
    /**
     * Fires PendingIntent associated with complication (if it has one).
     */
    fun onTap(touchX: Float, touchY: Float) {
        // The left rectangle is tested first; a point inside neither does nothing.
        when {
            leftComplicationTouchBound.contains(touchX, touchY) -> {
                onComplicationTap(getComplicationId(ComplicationLocation.LEFT))
            }
            rightComplicationTouchBound.contains(touchX, touchY) -> {
                onComplicationTap(getComplicationId(ComplicationLocation.RIGHT))
            }
        }
    }
    
    /**
     * Fires PendingIntent associated with complication (if it has one).
     *
     * @param complicationId Complication ID
     */
    private fun onComplicationTap(complicationId: Int) {
        Log.d(TAG, "onComplicationTap()")
        // The trailing elvis logs only when no data is stored for the id. A tap action, if
        // present, is sent, and a cancelled PendingIntent is only printed.
        activeComplicationDatas.get(complicationId)?.run {
            tapAction?.run {
                try {
                    send()
                } catch (e: PendingIntent.CanceledException) {
                    e.printStackTrace()
                }
            } ?: run {
                // if data has no tap action and is type of no permission then
                // start permission activity
                if (type == ComplicationData.TYPE_NO_PERMISSION) {
                    // With no tap action and TYPE_NO_PERMISSION data, the helper activity asks the
                    // user to grant this watch face's complication permission.
                    val providerComponent = ComponentName(
                        context.applicationContext,
                        LiquidWatchFace::class.java
                    )
                    val permissionRequestIntent =
                        ComplicationHelperActivity.createPermissionRequestHelperIntent(
                            context, providerComponent
                        )
                    // Starting an activity from a non-Activity Context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    permissionRequestIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(permissionRequestIntent)
                }
            }
        } ?: Log.d(TAG, "No PendingIntent for complication $complicationId.")
    }
    
    /**
     * Recolors the complications for the new theme.
     */
    override fun onThemeChanged() {
        super.onThemeChanged()
        initPaint()
    }
}
