package ch.belvavio.liquid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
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
        val host = FaceHost()
        save("face_interactive.png", host.draw())
        host.engine.onAmbientModeChanged(true)
        save("face_ambient.png", host.draw())

        val activity = Robolectric.buildActivity(ActivityConfig::class.java).setup().get()
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 400, 400)
        save("settings.png", Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) })
    }

    private fun save(name: String, bitmap: Bitmap) {
        val file = File(out, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.absolutePath}")
    }
}
