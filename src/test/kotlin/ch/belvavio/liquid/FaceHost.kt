package ch.belvavio.liquid

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.support.wearable.watchface.CanvasWatchFaceService
import ch.belvavio.core.utils.DataSender
import ch.belvavio.core.utils.SingletonHolder
import ch.belvavio.core.utils.WakeLockManager
import ch.belvavio.liquid.digit.DigitManager
import ch.belvavio.liquid.firebase.FirebaseEventLogger
import ch.belvavio.liquid.utility.PreferencesManager
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Wearable
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone
import kotlin.math.abs

/** Plays the Wear OS host in the tests: the face's engine on a 400 px surface, and its frames. */
class FaceHost {
    val context: Context = RuntimeEnvironment.getApplication()
    val engine = (Robolectric.buildService(LiquidWatchFace::class.java).create().get().onCreateEngine()
            as CanvasWatchFaceService.Engine).apply {
        onCreate(surfaceHolder)
        onSurfaceChanged(surfaceHolder, PixelFormat.RGBA_8888, 400, 400)
        onVisibilityChanged(true)
    }

    init {
        live.add(this)
    }

    fun draw(): Bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).also {
        engine.onDraw(Canvas(it), Rect(0, 0, 400, 400))
    }

    fun tap(x: Int, y: Int) = engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, x, y, 0)

    companion object {
        private val live = ArrayList<FaceHost>()

        /** 13:47:24 UTC on 17.12.2026, a Thursday. */
        const val NOW = 1797515244000L

        /** Unhooks the engines and drops the singletons that an earlier test left, and sets the clock and zone. */
        fun reset(time: Long = NOW) {
            live.onEach { Wearable.getDataClient(it.context).removeListener(it.engine as DataClient.OnDataChangedListener) }.clear()
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            SystemClock.setCurrentTimeMillis(time)
            val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
            instance.set(DigitManager.Companion, null)
            instance.set(FirebaseEventLogger.Companion, null)
            WakeLockManager::class.java.getDeclaredField("wakeLockManager").apply { isAccessible = true }.set(null, null)
        }

        /** Sends a setting id the way ActivityConfig does. */
        fun send(context: Context, settingId: Int) = DataSender("/liquid/settings/", DataMap().apply {
            putInt("REQUEST_CODE", settingId)
            putString("EnsureFlag", PreferencesManager.getEnsureFlag(context))
        }, context).start()

        /** Waits for the data layer's senders, then lets the main thread deliver what they put. */
        fun deliver() {
            Thread.getAllStackTraces().keys.filterIsInstance<DataSender>().forEach { it.join(5000) }
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** A resting digit's placeholder shade, tinted by MULTIPLY with [color]. */
        fun digitColor(digit: Int, color: Int) = tint(255 - 18 * digit, color)

        fun tint(shade: Int, color: Int) =
            Color.rgb(Color.red(color) * shade / 255, Color.green(color) * shade / 255, Color.blue(color) * shade / 255)

        fun near(a: Int, b: Int) = listOf(Color::red, Color::green, Color::blue).all { abs(it(a) - it(b)) <= 3 }

        fun Bitmap.at(rect: RectF) = getPixel(rect.centerX().toInt(), rect.centerY().toInt())

        /** Pixels in the area that are not black. */
        fun Bitmap.lit(area: Rect) = (area.left until area.right).sumOf { x ->
            (area.top until area.bottom).count { y -> getPixel(x, y) and 0xFFFFFF != 0 }
        }
    }
}
