/*
 * Runs the watch face on the Wear OS host: the engine turns each host callback into a call on a
 * PaintManager, followed by a redraw. The PaintManager exists only after the first
 * onSurfaceChanged, which first sets the shared scale and centre. Until then every forwarded call
 * is skipped, except complication data, which is kept and replayed into each new PaintManager.
 * Settings reach the engine as data items on the Wearable data layer that carry only a setting id;
 * the values themselves are read back from PreferencesManager. A time zone receiver is registered
 * only while the face is visible.
 */
package ch.belvavio.liquid

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.support.wearable.complications.ComplicationData
import android.support.wearable.watchface.CanvasWatchFaceService
import android.support.wearable.watchface.WatchFaceStyle
import android.util.SparseArray
import android.view.SurfaceHolder
import androidx.core.util.forEach

import ch.belvavio.core.config.ConfigIds
import ch.belvavio.core.utils.WakeLockManager
import ch.belvavio.liquid.config.REQ_DATE_FORMAT
import ch.belvavio.liquid.config.REQ_TIME_FORMAT
import ch.belvavio.liquid.config.configPath
import ch.belvavio.liquid.painter.PaintManager
import ch.belvavio.liquid.utility.COMPLICATION_IDS
import ch.belvavio.liquid.utility.PreferencesManager
import ch.belvavio.liquid.utility.centerX
import ch.belvavio.liquid.utility.centerY
import ch.belvavio.liquid.utility.scale

import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable

/**
 * The watch face service. Its engine creates the PaintManager once the surface size is known and
 * hands it every host event and every setting that arrives on the data layer.
 */
class LiquidWatchFace : CanvasWatchFaceService() {

    override fun onCreateEngine(): Engine = LiquidEngine()

    /**
     * Added as a data layer listener in onCreate and removed in onDestroy, so it hears settings
     * only during its own lifetime.
     */
    private inner class LiquidEngine : Engine(), DataClient.OnDataChangedListener {
        // Null until the surface size is known; every use goes through a null check, so events
        // before then change nothing.
        private var paintManager: PaintManager? = null
        /** Data that came before the surface size, handed on once the PaintManager exists. */
        private val complicationData = SparseArray<ComplicationData>()
        // Guards unregisterTimeZoneReceiver, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        private var timeZoneReceiverRegistered = false

        private val timeZoneReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The PaintManager rereads the zone, and the redraw shows the new local time at
                // once instead of at the next tick.
                paintManager?.onTimeZoneChanged()
                invalidate()
            }
        }

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            updateWatchFaceStyle()
            // Asks the host for data on slots 1 and 2; the data arrives later through
            // onComplicationDataUpdate.
            setActiveComplications(*COMPLICATION_IDS)
            Wearable.getDataClient(this@LiquidWatchFace).addListener(this)
        }

        override fun onDestroy() {
            // Settings updates stop first, so none reaches an engine that is being torn down.
            Wearable.getDataClient(this@LiquidWatchFace).removeListener(this)
            unregisterTimeZoneReceiver()
            super.onDestroy()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            // Scale 1 is a 400 px face: a 320 px surface gives scale 0.8 and centre 160, 160.
            // These shared values are set before the PaintManager is built.
            scale = width / 400f
            centerX = width / 2f
            centerY = height / 2f
            // Each surface change builds a new PaintManager, gives it the current ambient state
            // and replays every cached complication, since those may have come before it existed.
            paintManager = PaintManager(this@LiquidWatchFace, scale).apply {
                updateAmbient(isInAmbientMode)
                complicationData.forEach { id, data -> onComplicationDataUpdate(id, data) }
            }
            invalidate()
        }

        override fun onDraw(canvas: Canvas, bounds: Rect) {
            // Clears the whole frame, so nothing from the previous draw remains where the painters
            // draw nothing.
            canvas.drawColor(Color.BLACK)
            paintManager?.onDraw(canvas)
            // The seconds and the digit frames, each shown for two draws, need a continuous redraw.
            if (isVisible && !isInAmbientMode) invalidate()
        }

        override fun onTimeTick() {
            super.onTimeTick()
            // In ambient mode this minute tick is what moves the time on, since the continuous
            // redraw in onDraw runs only while interactive.
            paintManager?.onTimeTick()
            invalidate()
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)
            paintManager?.updateAmbient(inAmbientMode)
            // Turning interactive holds the screen on for the saved number of seconds.
            if (!inAmbientMode) keepScreenOn()
            invalidate()
        }

        override fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {
            // Only a completed tap is forwarded; touch and cancel events are ignored.
            if (tapType == TAP_TYPE_TAP) {
                paintManager?.onTap(x.toFloat(), y.toFloat())
                invalidate()
            }
        }

        override fun onComplicationDataUpdate(watchFaceComplicationId: Int, data: ComplicationData) {
            // Cached by slot id, a newer update replacing the older one, so a PaintManager built
            // later still gets it.
            complicationData.put(watchFaceComplicationId, data)
            paintManager?.onComplicationDataUpdate(watchFaceComplicationId, data)
            invalidate()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                // Registered only while visible; the zone is reread right away because a change
                // made while hidden was not heard.
                registerReceiver(timeZoneReceiver, IntentFilter(Intent.ACTION_TIMEZONE_CHANGED))
                timeZoneReceiverRegistered = true
                paintManager?.onTimeZoneChanged()
                invalidate()
            } else {
                unregisterTimeZoneReceiver()
            }
        }

        private fun unregisterTimeZoneReceiver() {
            // When nothing is registered this only clears the flag, so onDestroy can call it after
            // the face was hidden.
            if (timeZoneReceiverRegistered) unregisterReceiver(timeZoneReceiver)
            timeZoneReceiverRegistered = false
        }

        override fun onDataChanged(dataEvents: DataEventBuffer) {
            for (event in dataEvents) {
                // Only changed items at the settings path count; deleted items and other paths are
                // skipped. Each item carries just the setting id under REQUEST_CODE.
                if (event.type == DataEvent.TYPE_CHANGED && event.dataItem.uri.path == configPath) {
                    onSettingChanged(DataMapItem.fromDataItem(event.dataItem).dataMap.getInt("REQUEST_CODE"))
                }
            }
        }

        /** Each id that ActivityConfig sends calls the PaintManager method of that setting. */
        private fun onSettingChanged(settingId: Int) {
            // An id that arrives before the surface size is dropped, with no redraw.
            val paintManager = paintManager ?: return
            when (settingId) {
                // Rearms the wake lock with the newly saved seconds.
                ConfigIds.SCREEN_TIME -> keepScreenOn()
                ConfigIds.DIGIT_ANIMATION -> paintManager.onDigitAnimationChanged()
                REQ_TIME_FORMAT -> paintManager.onTimeFormatChange()
                REQ_DATE_FORMAT -> paintManager.onDateFormatChange()
                // The status icons belong to the host's style, so this setting rebuilds the style
                // instead of going to the PaintManager.
                ConfigIds.NOTIFICATIONS -> updateWatchFaceStyle()
                ConfigIds.TIME_ORIENTATION -> paintManager.onTimeOrientationChange()
                ConfigIds.COLOR -> paintManager.onWatchThemeChanged()
                ConfigIds.DATE_DISPLAY, ConfigIds.DAY_DISPLAY -> paintManager.onDayDateDisplayChanged()
                ConfigIds.AMBIENT_MODE -> paintManager.onAmbientModeChanges()
            }
            // Redraws after every id, even one that matches no branch.
            invalidate()
        }

        private fun keepScreenOn() =
            WakeLockManager.getInstance(application).setWatch(PreferencesManager.getScreenTime(this@LiquidWatchFace))

        /** The top icons are the host's status bar, the bottom ones its notification indicator. */
        private fun updateWatchFaceStyle() = setWatchFaceStyle(
            WatchFaceStyle.Builder(this@LiquidWatchFace)
                .setHideStatusBar(!PreferencesManager.getTopIconStatus(this@LiquidWatchFace))
                .setHideNotificationIndicator(!PreferencesManager.getBottomIconStatus(this@LiquidWatchFace))
                .build()
        )
    }
}
