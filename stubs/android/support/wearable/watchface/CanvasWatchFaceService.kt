// Stand-in for the Wear OS support library's CanvasWatchFaceService, which no registry serves. On a
// watch the host calls the engine's callbacks (time tick, ambient mode, taps, complication data) and
// draws a frame on the face's surface after each invalidate(); this stand-in keeps what the face
// tells the host (style, ambient state) and draws on a valid surface. Under
// Robolectric, which has no valid surface, the caller plays the host and calls onDraw itself.
package android.support.wearable.watchface

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.support.wearable.complications.ComplicationData

abstract class CanvasWatchFaceService : WallpaperService() {

    override fun onCreateEngine(): WallpaperService.Engine = Engine()

    open inner class Engine : WallpaperService.Engine() {
        private val handler = Handler(Looper.getMainLooper())
        private var drawRequested = false

        private var inAmbientMode = false
        var watchFaceStyle: WatchFaceStyle? = null
            private set

        fun setWatchFaceStyle(style: WatchFaceStyle) {
            watchFaceStyle = style
        }

        // This host has no complication providers, so no data follows for the active ids.
        fun setActiveComplications(vararg watchFaceComplicationIds: Int) {}

        open fun onDraw(canvas: Canvas, bounds: Rect) {}
        open fun onTimeTick() {}
        open fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {}
        open fun onComplicationDataUpdate(watchFaceComplicationId: Int, data: ComplicationData) {}

        override fun isInAmbientMode() = inAmbientMode

        open fun onAmbientModeChanged(inAmbientMode: Boolean) {
            this.inAmbientMode = inAmbientMode
        }

        fun invalidate() {
            if (drawRequested) return
            drawRequested = true
            handler.post {
                drawRequested = false
                val holder = surfaceHolder
                if (holder.surface?.isValid == true) {
                    holder.lockCanvas()?.let { canvas ->
                        onDraw(canvas, holder.surfaceFrame)
                        holder.unlockCanvasAndPost(canvas)
                    }
                }
            }
        }
    }

    companion object {
        const val TAP_TYPE_TAP = 2
    }
}
