/*
 * Drives the watch face's settings screens under Robolectric and checks what each choice stores
 * through PreferencesManager, which ids it sends on the Wearable data layer, and what the list,
 * toasts and drawn face then show. Before each test, setUp resets FaceHost and adds recorder to
 * the data client, so every id sent collects in the sent list until sent() returns it and clears
 * it. A screen started for a result is played through answer, which builds that screen from the
 * started intent, lets the test click in it and hands its result back to the opener. Rows are
 * found by config id and laid out on a 400 px square.
 */
package ch.belvavio.liquid.config

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Icon
import android.net.Uri
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ComplicationProviderInfo
import android.support.wearable.watchface.CanvasWatchFaceService
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.core.billing.BillingManager
import ch.belvavio.liquid.FaceHost
import ch.belvavio.liquid.FaceHost.Companion.at
import ch.belvavio.liquid.FaceHost.Companion.deliver
import ch.belvavio.liquid.FaceHost.Companion.digitColor
import ch.belvavio.liquid.FaceHost.Companion.near
import ch.belvavio.liquid.R
import ch.belvavio.liquid.promo.PromotionInputActivity
import ch.belvavio.liquid.utility.PreferencesManager
import ch.belvavio.liquid.utility.TimePositionProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Request codes taken from each data item that recorder sees, in arrival order; only sent()
     * clears them.
     */
    private val sent = ArrayList<Int>()
    /**
     * Reads the int under REQUEST_CODE in each changed item's DataMap; an item without that key
     * adds 0, since DataMap.getInt defaults to 0.
     */
    private val recorder = object : DataClient.OnDataChangedListener {
        override fun onDataChanged(dataEvents: DataEventBuffer) =
            dataEvents.forEach { sent.add(DataMapItem.fromDataItem(it.dataItem).dataMap.getInt("REQUEST_CODE")) }
    }

    @Before
    fun setUp() {
        FaceHost.reset()
        // The recorder is added in every test and removed in tearDown, so the data client does not
        // keep calling a recorder from a finished test.
        Wearable.getDataClient(context).addListener(recorder)
    }

    @After
    fun tearDown() = Wearable.getDataClient(context).removeListener(recorder)

    /** The ids sent on the data layer since the last call. */
    private fun sent(): List<Int> = deliver().let { sent.toList().also { sent.clear() } }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so its
     * list is built before the test clicks; a null intent gives the activity a default one.
     */
    private fun launch(intent: Intent? = null): ActivityConfig = Robolectric.buildActivity(ActivityConfig::class.java, intent).setup().get()

    /** The settings list, laid out on a 400 px screen. */
    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView).apply {
        // An EXACTLY 400 by 400 measure and layout pass is what creates view holders for the
        // visible rows; without it findViewHolderForAdapterPosition finds none.
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 400, 400)
    }

    private fun row(activity: Activity, position: Int): View {
        // Scrolling only records the target position; the layout pass in list then binds that row,
        // so rows below the first screenful can be reached. The !! fails the test when the
        // position has no holder, as for an id missing from getConfigs, whose index is -1.
        activity.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
        return list(activity).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * This assumes that the adapter lists its rows in the same order as getConfigs(context).
     */
    private fun rowOf(activity: Activity, id: Int) = row(activity, getConfigs(context).indexOfFirst { it.id == id })

    private fun click(activity: Activity, id: Int) = rowOf(activity, id).performClick()

    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount

    private fun subtitle(activity: Activity, id: Int) = rowOf(activity, id).findViewById<TextView>(R.id.subtitleView).text.toString()

    /** Runs the screen that [from] started for a result, lets [use] work it, and hands its result back. */
    private inline fun <reified A : Activity> answer(from: Activity, requestCode: Int, use: (A) -> Unit) {
        // Takes the oldest start-for-result not yet consumed; if there is none, this is null and
        // the next line throws, which fails the test.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(requestCode, started.requestCode)
        // The screen gets the very intent the opener built, so its extras arrive as they would in
        // a real launch.
        val screen = Robolectric.buildActivity(A::class.java, started.intent).setup().get()
        use(screen)
        // receiveResult runs the opener's onActivityResult for the request that started this
        // intent. A screen that set no result reports RESULT_CANCELED with no data, which is how a
        // refused pick or a cancel reaches the opener.
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun `the list shows each value, greys the premium rows and offers buy and promotion while unpaid`() {
        val config = launch()
        // While unpaid, the list has 17 rows; the premium screen below has 15, two fewer.
        assertEquals(17, rows(config))
        assertEquals("5 seconds", subtitle(config, 100))
        // Row 1100 is a premium row: grey while unpaid and white once premium is saved.
        assertEquals(Color.GRAY, rowOf(config, 1100).findViewById<TextView>(R.id.titleView).currentTextColor)
        // Premium toggles clicked while unpaid only show the buy toast: orientation and ambient
        // mode keep their value of 1, and no id is sent.
        click(config, 1100)
        click(config, 2400)
        assertEquals(context.getString(R.string.message_buy), ShadowToast.getTextOfLatestToast())
        assertEquals(1, PreferencesManager.getTimeOrientation(context))
        assertEquals(1, PreferencesManager.getAmbientMode(context))
        assertEquals(emptyList<Int>(), sent())

        // A fresh launch is checked here, so the list is built from the stored premium status.
        PreferencesManager.savePremiumStatus(context, true)
        val premium = launch()
        assertEquals(15, rows(premium))
        assertEquals(Color.WHITE, rowOf(premium, 1100).findViewById<TextView>(R.id.titleView).currentTextColor)
    }

    @Test
    fun `a colour pick is saved, sent and recolours the face, and a locked colour is refused`() {
        PreferencesManager.saveDigitAnimation(context, "off")
        val face = FaceHost()
        val config = launch()
        click(config, 2000)
        // Row 12 of the 23 colours is locked while unpaid: the chooser only shows a toast and
        // stays open, so answer hands back a cancel and nothing is sent or saved.
        answer<ConfigOptionChooserActivity>(config, 2000) { chooser ->
            assertEquals(23, rows(chooser))
            row(chooser, 12).performClick()
            assertEquals(context.getString(R.string.message_buy), ShadowToast.getTextOfLatestToast())
            assertFalse(chooser.isFinishing)
        }
        assertEquals(emptyList<Int>(), sent())

        PreferencesManager.savePremiumStatus(context, true)
        // Once premium is saved, the same colour row is accepted: the chooser's result sends 2000,
        // the row id, and stores the theme whose value is 2011.
        click(config, 2000)
        answer<ConfigOptionChooserActivity>(config, 2000) { row(it, 12).performClick() }
        assertEquals(listOf(2000), sent())
        assertEquals(2011, PreferencesManager.getWatchTheme(context).value)
        assertEquals(context.getString(R.string.color_milano_red), subtitle(config, 2000))
        // The pixel at the hour's second digit, as TimePositionProvider places it, must be near
        // digitColor(3, milano red), which shows that the saved theme reaches the face's drawing.
        val hour = TimePositionProvider(context, Paint(), Paint()).apply { initPositions() }.hourSecondDigitRectF(false)
        assertTrue(near(face.draw().at(hour), digitColor(3, context.getColor(R.color.milano_red))))
    }

    @Test
    fun `screen time asks first, then saves and sends the chosen seconds`() {
        val config = launch()
        // Screen time opens a confirmation for request 900 before any chooser; cancelling it
        // starts nothing more.
        click(config, 100)
        answer<ConfirmDialogActivity>(config, 900) {
            assertEquals(context.getString(R.string.confirm_title), it.findViewById<TextView>(R.id.title).text)
            it.findViewById<View>(R.id.cancel).performClick()
        }
        assertNull(shadowOf(config).nextStartedActivityForResult)
        click(config, 100)
        // After OK, the chooser opens for request 100, and row 3 there is 15 seconds. The
        // confirmation (900) and the choice (100) are both sent, in that order.
        answer<ConfirmDialogActivity>(config, 900) { it.findViewById<View>(R.id.ok).performClick() }
        answer<ConfigOptionChooserActivity>(config, 100) { row(it, 3).performClick() }
        assertEquals(15, PreferencesManager.getScreenTime(context))
        assertEquals(listOf(900, 100), sent())
        assertEquals("15 seconds", subtitle(config, 100))
    }

    @Test
    fun `each toggle saves its new value, sends its id and rebuilds the list`() {
        PreferencesManager.savePremiumStatus(context, true)
        val config = launch()
        // Each triple holds the row id, the id that row sends and a check of the stored value
        // after one click. Rows 200, 1200 and 400 send 902, 912 and 904 rather than their own id.
        val toggles = listOf(
            Triple(200, 902) { PreferencesManager.getTimeFormat(context) == 12 },
            Triple(1200, 912) { PreferencesManager.getDateFormat(context) == "MM.dd.yy" },
            Triple(2200, 2200) { PreferencesManager.shouldShowDate(context) == "off" },
            Triple(2300, 2300) { PreferencesManager.shouldShowDay(context) == "off" },
            Triple(600, 600) { PreferencesManager.getDigitAnimation(context) == "off" },
            Triple(400, 904) { PreferencesManager.shouldShowTap(context) == 2 },
            Triple(2400, 2400) { PreferencesManager.getAmbientMode(context) == 2 },
            Triple(1100, 1100) { PreferencesManager.getTimeOrientation(context) == 2 })
        // sent() is read after every click, so each click must send exactly one id.
        for ((row, id, changed) in toggles) {
            click(config, row)
            assertTrue("$row", changed())
            assertEquals(listOf(id), sent())
        }
        // The subtitles are read from the same screen after the clicks, so the list must have been
        // rebuilt with the new values.
        assertEquals(context.getString(R.string.orientation_vertical), subtitle(config, 1100))
        assertEquals("off", subtitle(config, 2200))
    }

    @Test
    fun `toggles cycle back, orientation runs 1 2 3 1 and leaves an unknown value but still sends`() {
        PreferencesManager.savePremiumStatus(context, true)
        val config = launch()
        // Two clicks bring the time format back to 24 and ambient mode back to 1.
        repeat(2) { click(config, 200) }
        assertEquals(24, PreferencesManager.getTimeFormat(context))
        repeat(2) { click(config, 2400) }
        assertEquals(1, PreferencesManager.getAmbientMode(context))
        // Discards the four ids those clicks sent, so only orientation ids are counted below.
        sent()
        val orientations = (1..3).map { click(config, 1100); PreferencesManager.getTimeOrientation(context) }
        assertEquals(listOf(2, 3, 1), orientations)
        // A stored 7 lies outside 1..3: the click leaves it at 7 yet still sends 1100, which gives
        // four 1100s in all.
        PreferencesManager.saveTimeOrientation(context, 7)
        click(config, 1100)
        assertEquals(7, PreferencesManager.getTimeOrientation(context))
        assertEquals(listOf(1100, 1100, 1100, 1100), sent())
    }

    @Test
    fun `notification icons switch top and bottom and the face's style follows`() {
        val face = FaceHost()
        val config = launch()
        click(config, 1000)
        // Row 1 of the chooser turns the top icons off, which sends 1000; the face's
        // WatchFaceStyle then hides the status bar but keeps the notification indicator.
        answer<ConfigOptionChooserActivity>(config, 1000) { row(it, 1).performClick() }
        assertEquals(listOf(1000), sent())
        assertFalse(PreferencesManager.getTopIconStatus(context))
        val style = (face.engine as CanvasWatchFaceService.Engine).watchFaceStyle!!
        assertTrue(style.hideStatusBar)
        assertFalse(style.hideNotificationIndicator)
        click(config, 1000)
        // When reopened, the chooser shows the top row as disabled, and row 2 turns the bottom
        // icons off.
        answer<ConfigOptionChooserActivity>(config, 1000) {
            assertEquals(context.getString(R.string.disabled), row(it, 1).findViewById<TextView>(R.id.subtitleView).text)
            row(it, 2).performClick()
        }
        assertFalse(PreferencesManager.getBottomIconStatus(context))
    }

    @Test
    fun `complication setup needs premium, opens the provider chooser and saves what is chosen`() {
        // ComSetupActivity is built on its own with no intent. Premium is checked when a slot is
        // tapped, since the same button works once premium is saved.
        val setup = Robolectric.buildActivity(ComSetupActivity::class.java).setup().get()
        val left = setup.findViewById<ImageButton>(R.id.left_complication)
        left.performClick()
        assertEquals(context.getString(R.string.message_buy), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(setup).nextStartedActivityForResult)

        PreferencesManager.savePremiumStatus(context, true)
        left.performClick()
        val chooser = shadowOf(setup).nextStartedActivityForResult
        // The left slot asks the provider chooser for complication id 1.
        assertEquals(ComplicationHelperActivity.ACTION_START_PROVIDER_CHOOSER, chooser.intent.action)
        assertEquals(1, chooser.intent.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1))
        val provider = ComplicationProviderInfo("steps", Icon.createWithResource(context, R.drawable.ic_star))
        // The helper activity here closes cancelled without returning a provider, so the OK result
        // carrying a ComplicationProviderInfo under the provider-info key is handed back directly.
        shadowOf(setup).receiveResult(chooser.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.support.wearable.complications.EXTRA_PROVIDER_INFO", provider))
        // A provider for slot 1 switches that slot on and shows only the left background; the
        // right slot, never set, stays invisible.
        assertTrue(PreferencesManager.isComplicationOn(context, 1))
        assertEquals(View.VISIBLE, setup.findViewById<View>(R.id.left_complication_background).visibility)
        assertEquals(View.INVISIBLE, setup.findViewById<View>(R.id.right_complication_background).visibility)
    }

    @Test
    fun `more dials opens the developer page, or says so when that cannot open`() {
        val config = launch()
        click(config, 700)
        assertEquals(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"), shadowOf(config).nextStartedActivity.data)

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for any intent
        // that no activity resolves; the screen then starts nothing and shows its fixed error
        // toast.
        shadowOf(context).checkActivities(true)
        click(config, 700)
        assertNull(shadowOf(config).nextStartedActivity)
        assertEquals("Unable to load, Please try again later!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `buy checks Play services first, and a reported purchase saves premium`() {
        val config = launch()
        click(config, 800)
        assertFalse(PreferencesManager.getPremiumStatus(context))
        // Whether a dialog or a toast appears depends on the Play services check under
        // Robolectric, so either one counts; the click itself never grants premium.
        assertTrue(ShadowDialog.getLatestDialog() != null || ShadowToast.getTextOfLatestToast() != null)

        // mBillingManager is private, so it is read by reflection, letting the test report
        // purchases as the billing library would.
        val billing = ActivityConfig::class.java.getDeclaredField("mBillingManager").apply { isAccessible = true }.get(config) as BillingManager
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // An OK purchase of another product leaves premium off. Only the product liquid_premium
        // saves it, and the open screen then shows the 15-row premium list.
        billing.onPurchasesUpdated(ok, arrayListOf(Purchase("""{"productId":"other","purchaseToken":"a"}""", "")))
        assertFalse(PreferencesManager.getPremiumStatus(context))
        billing.onPurchasesUpdated(ok, arrayListOf(Purchase("""{"productId":"liquid_premium","purchaseToken":"b"}""", "")))
        assertTrue(PreferencesManager.getPremiumStatus(context))
        assertEquals(15, rows(config))
    }

    @Test
    fun `a promotion code must not be empty, the service refuses it, and an accepted result is sent as 1500`() {
        val config = launch()
        click(config, 3000)
        // Promotion row 3000 opens the input screen for request 1500. An empty code and a refused
        // code both show a toast and keep the screen open, so the cancelled result saves and sends
        // nothing.
        answer<PromotionInputActivity>(config, 1500) { promo ->
            promo.findViewById<View>(R.id.submit).performClick()
            assertEquals(context.getString(R.string.promotion_empty), ShadowToast.getTextOfLatestToast())
            promo.findViewById<EditText>(R.id.code).setText("SPRING")
            promo.findViewById<View>(R.id.submit).performClick()
            assertEquals(context.getString(R.string.promotion_refused), ShadowToast.getTextOfLatestToast())
            assertFalse(promo.isFinishing)
        }
        assertFalse(PreferencesManager.getPremiumStatus(context))
        assertEquals(emptyList<Int>(), sent())

        // An OK result is fed in directly; Robolectric matches this new intent to the earlier
        // request, and the screen sends 1500.
        shadowOf(config).receiveResult(Intent(config, PromotionInputActivity::class.java), Activity.RESULT_OK, null)
        assertEquals(listOf(1500), sent())
    }

    @Test
    fun `launch extras open the store details page for the url, on the web when the store cannot, and auto_buy scrolls to the end`() {
        val other = Intent(context, ActivityConfig::class.java).putExtra("url", "ch.belvavio.other")
        // A url extra makes the screen open the store details page for that package right after
        // launch.
        assertEquals(Uri.parse("market://details?id=ch.belvavio.other"), shadowOf(launch(other)).nextStartedActivity.data)

        val buy = launch(Intent(context, ActivityConfig::class.java).putExtra("auto_buy", true))
        val layout = buy.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
        // auto_buy scrolls to the end of the 17-row unpaid list, whose last position is 16.
        assertEquals(16, layout.findLastVisibleItemPosition())

        // With unresolved intents now throwing, neither the market page nor the web page opens,
        // and the error toast shows.
        shadowOf(context).checkActivities(true)
        assertNull(shadowOf(launch(other)).nextStartedActivity)
        assertTrue(ShadowToast.showedToast("Unable to load, Please try again later!"))
        // Registering a resolver for this exact web intent is what lets the screen fall back to
        // the web page.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ch.belvavio.other"))
        shadowOf(context.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        assertEquals(web.data, shadowOf(launch(other)).nextStartedActivity.data)
    }

    @Test
    fun `the theme is looked up by its stored value, and an unknown value gives snow`() {
        // 2015 is a known theme value; 2999 matches none, so getWatchTheme returns the default
        // theme.
        PreferencesManager.saveWatchTheme(context, 2015)
        assertEquals(context.getString(R.string.color_aqua_green), PreferencesManager.getWatchTheme(context).title)
        PreferencesManager.saveWatchTheme(context, 2999)
        assertEquals(getDefaultColorTheme(context), PreferencesManager.getWatchTheme(context))
    }
}
