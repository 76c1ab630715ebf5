/*
 * Drives the real watch face through FaceHost under Robolectric's native graphics and checks
 * pixels of the drawn frames. Each test starts from FaceHost.reset, so the clock reads 13:47:24
 * UTC on a Thursday and no engine or singleton from an earlier test is left. A test then builds a
 * host, changes preferences and sends the matching setting id the way the settings screen does. It
 * then samples colours or counts lit pixels in fixed areas of the 400 px face. Digit colours are
 * compared with near, which allows 3 per channel, against each digit's placeholder shade tinted by
 * the theme colour.
 */
package ch.belvavio.liquid

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ComplicationProviderInfo
import ch.belvavio.liquid.FaceHost.Companion.NOW
import ch.belvavio.liquid.FaceHost.Companion.at
import ch.belvavio.liquid.FaceHost.Companion.deliver
import ch.belvavio.liquid.FaceHost.Companion.digitColor
import ch.belvavio.liquid.FaceHost.Companion.lit
import ch.belvavio.liquid.FaceHost.Companion.near
import ch.belvavio.liquid.FaceHost.Companion.send
import ch.belvavio.liquid.FaceHost.Companion.tint
import ch.belvavio.liquid.digit.DigitBitmapProvider
import ch.belvavio.liquid.digit.DigitManager
import ch.belvavio.liquid.utility.PreferencesManager
import ch.belvavio.liquid.utility.TimePositionProvider
import ch.belvavio.liquid.utility.saveComplicationStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPowerManager
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchFaceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Colour the tests expect digits in when no theme is saved.
     */
    private val snow by lazy { context.getColor(R.color.snow) }
    /**
     * Where the date and the day label sit on the interactive face; in ambient both move.
     */
    private val dateArea = Rect(100, 305, 300, 340)
    private val dayArea = Rect(60, 72, 340, 105)

    /**
     * Runs before each test so that clock, zone and singletons start the same and no engine from
     * an earlier test hears this test's settings.
     */
    @Before
    fun setUp() = FaceHost.reset()

    /**
     * Built from the current preferences, so it gives the rects of an orientation only when called
     * after that orientation is saved.
     */
    private fun positions() = TimePositionProvider(context, Paint(), Paint()).apply { initPositions() }

    /**
     * Saves first and sends after, since the engine reads the saved value when the id arrives;
     * deliver then waits for the sender thread and runs the main looper, so the id is handled
     * before the next draw.
     */
    private fun setting(id: Int, save: () -> Unit) {
        save()
        send(context, id)
        deliver()
    }

    @Test
    fun `time shows each digit in the theme colour in every orientation, with AM or PM in 12-hour format`() {
        // With animation off each digit shows its resting shade, not a transition frame.
        PreferencesManager.saveDigitAnimation(context, "off")
        val host = FaceHost()
        for (orientation in 1..3) {
            setting(1100) { PreferencesManager.saveTimeOrientation(context, orientation) }
            val face = host.draw()
            with(positions()) {
                // At 13:47:24 the six digits are 1, 3, 4, 7, 2, 4; a 3, for example, should have
                // 255 - 18 * 3 = 201 of 255 of each snow channel.
                listOf(hourFirstDigitRectF(false) to 1, hourSecondDigitRectF(false) to 3, minuteFirstDigitRectF(false) to 4,
                    minuteSecondDigitRectF(false) to 7, secondFirstDigitRectF() to 2, secondSecondDigitRectF() to 4)
                    .forEach { (rect, digit) -> assertTrue("$orientation: $digit", near(face.at(rect), digitColor(digit, snow))) }
            }
        }
        setting(1100) { PreferencesManager.saveTimeOrientation(context, 1) }
        // A 30x14 strip just above the AM/PM baseline in linear layout; with 24-hour time nothing
        // is drawn there.
        val amPm = positions().run { Rect(amPmPosX(false).toInt(), amPmPosY(false).toInt() - 14, amPmPosX(false).toInt() + 30, amPmPosY(false).toInt()) }
        assertEquals(0, host.draw().lit(amPm))

        setting(902) { PreferencesManager.saveTimeFormat(context, 12) }
        val face = host.draw()
        assertTrue(face.lit(amPm) > 20)
        // In 12-hour format 13 o'clock reads 01, so the hour digits are 0 and 1.
        assertTrue(near(face.at(positions().hourFirstDigitRectF(false)), digitColor(0, snow)))
        assertTrue(near(face.at(positions().hourSecondDigitRectF(false)), digitColor(1, snow)))
    }

    @Test
    fun `a changed digit plays its transition frames, two draws each, only while animation is on`() {
        val host = FaceHost()
        val lastSecond = positions().secondSecondDigitRectF()
        host.draw()
        // One second later the last digit turns from 4 to 5.
        SystemClock.setCurrentTimeMillis(NOW + 1000)
        val seen = (0..16).map { host.draw().at(lastSecond) }
        for (draw in 0..15) {
            // Shades step from 183 for a 4 to 165 for a 5 in eight frames, each held for two
            // draws: draws 2 and 3 give round(183 - 18 / 7) = 180, and draws 14 and 15 give 165.
            val shade = Math.round(183 + (165 - 183) * (draw / 2) / 7f)
            assertTrue("draw $draw", near(seen[draw], tint(shade, snow)))
        }
        // Draw 16 is past the transition and shows the resting 5.
        assertTrue(near(seen[16], digitColor(5, snow)))

        setting(600) { PreferencesManager.saveDigitAnimation(context, "off") }
        SystemClock.setCurrentTimeMillis(NOW + 2000)
        // With animation off the 6 shows on the very first draw.
        assertTrue(near(host.draw().at(lastSecond), digitColor(6, snow)))
    }

    @Test
    fun `day and date show in the chosen format, each only while on`() {
        val host = FaceHost()
        val date = host.draw()
        assertTrue(date.lit(dateArea) > 50)
        assertTrue(date.lit(dayArea) > 50)
        host.engine.onAmbientModeChanged(true)
        host.engine.onAmbientModeChanged(false)
        // A trip through ambient leaves the day label as it was.
        assertEquals(date.lit(dayArea), host.draw().lit(dayArea))

        setting(912) { PreferencesManager.saveDateFormat(context, "MM.dd.yy") }
        // After the tick the date reads 12.17.26 instead of 17.12.26, so the date area must differ
        // from the first frame.
        host.engine.onTimeTick()
        // Reads the 200x35 block at 100, 305, the same place as dateArea.
        val pixels = { bitmap: android.graphics.Bitmap -> IntArray(200 * 35).also { bitmap.getPixels(it, 0, 200, 100, 305, 200, 35) } }
        assertFalse(pixels(date).contentEquals(pixels(host.draw())))

        // Turning the date or the day off leaves its area wholly dark.
        setting(2200) { PreferencesManager.saveShowDate(context, "off") }
        assertEquals(0, host.draw().lit(dateArea))
        setting(2300) { PreferencesManager.saveShowDay(context, "off") }
        assertEquals(0, host.draw().lit(dayArea))
    }

    @Test
    fun `ambient shows hours and minutes in ambient colours, mode 1 leaves out date and complications, mode 2 keeps them`() {
        // A non-null provider marks slot 1 as on.
        saveComplicationStatus(context, 1, ComplicationProviderInfo("battery", null))
        val host = FaceHost()
        host.engine.onComplicationDataUpdate(1, ComplicationData(ComplicationData.TYPE_SHORT_TEXT))
        host.engine.onAmbientModeChanged(true)
        // Where the date and the left complication show in ambient; mode 1 leaves both dark.
        val movedDate = Rect(100, 92, 300, 122)
        val leftComplication = Rect(100, 240, 150, 390)
        var face = host.draw()
        val white = context.getColor(R.color.white)
        with(positions()) {
            listOf(hourFirstDigitRectF(true) to 1, hourSecondDigitRectF(true) to 3, minuteFirstDigitRectF(true) to 4, minuteSecondDigitRectF(true) to 7)
                .forEach { (rect, digit) -> assertTrue(near(face.at(rect), digitColor(digit, white))) }
            // Nothing lit from the last seconds digit to the right edge: ambient shows no seconds.
            assertEquals(0, face.lit(Rect(secondSecondDigitRectF().left.toInt(), secondSecondDigitRectF().top.toInt(), 400, 300)))
        }
        assertEquals(0, face.lit(movedDate))
        assertEquals(0, face.lit(leftComplication))

        // Mode 2 keeps both the date and the complication in ambient.
        setting(2400) { PreferencesManager.saveAmbientMode(context, 2) }
        face = host.draw()
        assertTrue(face.lit(movedDate) > 50)
        assertTrue(face.lit(leftComplication) > 50)

        // The tick at 00:00 on Friday shows the new day: FRIDAY is shorter than THURSDAY.
        val day = Rect(60, 45, 340, 78)
        // NOW plus 10 h 12 min 36 s, which is 00:00 UTC the next day.
        SystemClock.setCurrentTimeMillis(1797552000000L)
        host.engine.onTimeTick()
        // In ambient the day label sits at y 45 to 78.
        assertTrue(host.draw().lit(day) < face.lit(day))
    }

    @Test
    fun `complications draw while on, and a tap inside one fires its action or asks for permission`() {
        saveComplicationStatus(context, 1, ComplicationProviderInfo("steps", null))
        saveComplicationStatus(context, 2, ComplicationProviderInfo("weather", null))
        val host = FaceHost()
        val tap = Intent("test.COMPLICATION_TAP")
        host.engine.onComplicationDataUpdate(1, ComplicationData(ComplicationData.TYPE_SHORT_TEXT,
            PendingIntent.getActivity(context, 0, tap, PendingIntent.FLAG_IMMUTABLE)))
        // A slot without permission still draws, and a tap on it asks for permission.
        host.engine.onComplicationDataUpdate(2, ComplicationData(ComplicationData.TYPE_NO_PERMISSION))
        val leftOnly = Rect(100, 240, 150, 390)
        val rightOnly = Rect(250, 240, 300, 390)
        assertTrue(host.draw().lit(leftOnly) > 50)
        assertTrue(host.draw().lit(rightOnly) > 50)

        val started = shadowOf(context)
        // A tap outside both slots starts nothing.
        host.tap(20, 20)
        assertNull(started.nextStartedActivity)
        // Inside the left slot the complication's own PendingIntent starts; inside the right one
        // the permission request of ComplicationHelperActivity starts.
        host.tap(140, 315)
        assertEquals("test.COMPLICATION_TAP", started.nextStartedActivity.action)
        host.tap(260, 315)
        assertEquals(ComplicationHelperActivity.ACTION_REQUEST_PERMISSION, started.nextStartedActivity.action)

        // Vertical orientation moves the slots to the sides.
        setting(1100) { PreferencesManager.saveTimeOrientation(context, 2) }
        // In vertical layout the left slot sits at the left edge, so this point reaches it.
        host.tap(40, 210)
        assertEquals("test.COMPLICATION_TAP", started.nextStartedActivity.action)
        val rightEdge = Rect(376, 195, 390, 225)
        assertTrue(host.draw().lit(rightEdge) > 20)
        // No setting is sent here: the slot goes dark from the saved flag alone, read on the next
        // draw.
        saveComplicationStatus(context, 2, null)
        assertEquals(0, host.draw().lit(rightEdge))
    }

    @Test
    fun `a tap plays the feedback sequence at the tap point only when show tap is 1`() {
        val host = FaceHost()
        val around = Rect(40, 320, 60, 340)
        // The feedback lights the area on the first draw and is gone by the fourteenth.
        host.tap(50, 330)
        assertTrue(host.draw().lit(around) > 50)
        repeat(12) { host.draw() }
        assertEquals(0, host.draw().lit(around))

        // Show tap 2 hides the feedback from the first draw on.
        setting(904) { PreferencesManager.saveShowTap(context, 2) }
        host.tap(50, 330)
        assertEquals(0, host.draw().lit(around))
    }

    @Test
    fun `a theme and a time zone change reach the face without a restart`() {
        PreferencesManager.saveDigitAnimation(context, "off")
        val host = FaceHost()
        val hour = positions().hourSecondDigitRectF(false)
        setting(2000) { PreferencesManager.saveWatchTheme(context, 2011) }
        val red = context.getColor(R.color.milano_red)
        assertTrue(near(host.draw().at(hour), digitColor(3, red)))

        // At GMT+05:00, 13:47 becomes 18:47, so the second hour digit turns from 3 to 8; the
        // broadcast reaches the receiver registered when the host made the face visible.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"))
        context.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(near(host.draw().at(hour), digitColor(8, red)))
    }

    @Test
    fun `the screen stays on for the chosen seconds when the face turns interactive and when screen time arrives`() {
        // With ten seconds saved, the lock is held after the face turns interactive and is
        // released once the main looper runs 11 seconds ahead.
        PreferencesManager.saveScreenTime(context, 10)
        val host = FaceHost()
        host.engine.onAmbientModeChanged(false)
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertFalse(wakeLock.isHeld)

        // Id 100, screen time, arrives with no new save and still rearms the lock.
        send(context, 100)
        deliver()
        assertTrue(wakeLock.isHeld)
    }

    @Test
    fun `digit provider shows the old digit once when no transition exists, and ambient digits without frames`() {
        FaceHost()
        val manager = DigitManager.getInstance(context)
        val provider = DigitBitmapProvider(context)
        // The provider remembers the last digit: a 3 first gives the resting 3; a 7 next has no
        // 3-to-7 frames, so the old 3 shows once; then the 7 rests. An ambient call does not
        // change the remembered digit, so the 8 after it starts with the first 7-to-8 frame.
        assertSame(manager.digits[3], provider.getDigitBitmap(3))
        assertSame(manager.digits[3], provider.getDigitBitmap(7))
        assertSame(manager.digits[7], provider.getDigitBitmap(7))
        assertSame(manager.ambientDigits[8], provider.getDigitBitmap(8, isAmbient = true))
        assertSame(manager.digit7_8[0], provider.getDigitBitmap(8))
    }

    @Test
    fun `time layouts are linear in one row, vertical and horizontal above or beside full-size seconds`() {
        FaceHost()
        // Saves the orientation and builds the positions from it.
        fun layout(orientation: Int) = PreferencesManager.saveTimeOrientation(context, orientation).let { positions() }
        with(layout(1)) {
            val row = listOf(hourFirstDigitRectF(false), hourSecondDigitRectF(false), minuteFirstDigitRectF(false),
                minuteSecondDigitRectF(false), secondFirstDigitRectF(), secondSecondDigitRectF())
            assertTrue(row.all { it.top == row[0].top })
            // Ordered left to right without overlap, with 0.01 allowed for float rounding.
            assertTrue(row.zipWithNext().all { (a, b) -> a.right <= b.left + 0.01f })
            // Minutes are centred on x = 200, the face centre at scale 1.
            assertEquals(200f, (minuteFirstDigitRectF(false).left + minuteSecondDigitRectF(false).right) / 2, 0.5f)
        }
        with(layout(2)) {
            assertTrue(minuteFirstDigitRectF(false).bottom < secondFirstDigitRectF().top)
            assertTrue(hourSecondDigitRectF(false).right <= minuteFirstDigitRectF(false).left)
            // Seconds keep full size, 75 px wide at scale 1.
            assertEquals(75f, secondFirstDigitRectF().width(), 0.01f)
        }
        with(layout(3)) {
            assertTrue(hourFirstDigitRectF(false).bottom < minuteFirstDigitRectF(false).top)
            // Horizontal: hours are stacked above the minutes and left-aligned with them, and the
            // seconds sit right of the minutes.
            assertEquals(hourFirstDigitRectF(false).left, minuteFirstDigitRectF(false).left, 0.01f)
            assertTrue(minuteSecondDigitRectF(false).right <= secondFirstDigitRectF().left)
        }
    }
}
