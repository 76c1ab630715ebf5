package ch.belvavio.liquid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.SystemClock
import android.support.wearable.watchface.CanvasWatchFaceService
import android.view.View
import ch.belvavio.liquid.config.ActivityConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Instant

/**
 * The start: plays the Wear OS host under Robolectric. It creates the watch face and its engine,
 * gives it a 400x400 surface, draws one interactive and one ambient frame, renders the settings
 * screen, and prints where the pictures are. Run with `mvn -Pstart test`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        // The face reads its time from Robolectric's clock (robolectric.properties): set it to now.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        val service = Robolectric.buildService(LiquidWatchFace::class.java).create().get()
        val engine = service.onCreateEngine() as CanvasWatchFaceService.Engine
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, 400, 400)
        engine.onVisibilityChanged(true)
        save("face_interactive.png", 400, 400) { engine.onDraw(it, Rect(0, 0, 400, 400)) }
        engine.onAmbientModeChanged(true)
        save("face_ambient.png", 400, 400) { engine.onDraw(it, Rect(0, 0, 400, 400)) }

        val activity = Robolectric.buildActivity(ActivityConfig::class.java).setup().get()
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 400, 400)
        save("settings.png", 400, 400) { decor.draw(it) }
    }

    private fun save(name: String, width: Int, height: Int, draw: (Canvas) -> Unit) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        val file = File(out, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.absolutePath}")
    }
}
