/*
 * Runs a Wear OS settings screen that shows config entries in a curved list and turns each tap
 * into a stored preference change. Most taps toggle or cycle a value through PreferencesManager,
 * then call updateConfigDataItem to send the setting id and ensure flag as a DataMap through
 * DataSender, then call initSettings to rebuild the list. Entries that open another screen use
 * startActivityForResult, and onActivityResult repeats that same send-and-rebuild step on
 * RESULT_OK, using the request code as the setting id. Buying runs through BillingManager, which
 * reports back in onPurchasesUpdated, and Play Store pages open with a web fallback.
 */
package ch.belvavio.liquid.config

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.core.billing.BillingManager
import ch.belvavio.core.config.ConfigIds
import ch.belvavio.core.utils.DataSender
import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.liquid.R
import ch.belvavio.liquid.firebase.FirebaseEventLogger
import ch.belvavio.liquid.promo.PromotionInputActivity
import ch.belvavio.liquid.utility.PreferencesManager

import com.android.billingclient.api.Purchase
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.wearable.DataMap
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.ArrayList

/**
 * Acts as both the adapter's click listener and the billing listener, so item taps and purchase
 * callbacks all arrive in this activity.
 */
class ActivityConfig : AppCompatActivity(), ConfigAdapter.ItemClickListener<Config>, BillingManager.BillingUpdatesListener {
    /**
     * Created in onCreate before any click can arrive, so onBuyClick and onPurchasesUpdated can
     * use it without a null check.
     */
    private lateinit var mBillingManager: BillingManager
    private val configAdapter: ConfigAdapter = ConfigAdapter()
    /**
     * Set only by onBuyClick, so a purchase update switches ambient mode only after the user has
     * started a purchase from this screen.
     */
    private var shouldActivateFullAmbientMode = false
    /**
     * When the promotion screen returns RESULT_OK, onActivityResult sends this value as the
     * setting id.
     */
    private val PROMOTION_REQ = 1500
    /**
     * Cleared after the first scroll in initSettings, so later rebuilds after toggles keep the
     * list where the user left it.
     */
    private var autoBuyRequest = false
    /**
     * Replaced by a fresh getConfigs result on every initSettings call.
     */
    private lateinit var settingsList: ArrayList<Config>
    private val TAG: String = this::class.java.name

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)
        // Runs before the rest of the setup, and only when the launching intent carries a KEY_URL
        // extra.
        openPlayStoreDetailsPage()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mBillingManager = BillingManager(this, this)
        configAdapter.itemClickListener = this
        val view = findViewById<WearableRecyclerView>(R.id.recyclerView)
        view.layoutManager = WearableLinearLayoutManager(view.context)
        view.adapter = configAdapter
        view.setScrollDegreesPerScreen(90f)

        // A missing intent or extra both give false.
        autoBuyRequest = intent?.getBooleanExtra("auto_buy", false) ?: false
        initSettings()
    }

    /**
     * Every change path calls this last, so the list is rebuilt from the newly saved preferences.
     */
    private fun initSettings() {
        settingsList = getConfigs(this)
        configAdapter.setConfigOptions(settingsList)

        if (autoBuyRequest) {
            val view = findViewById<WearableRecyclerView>(R.id.recyclerView)
            // Jumps to the last entry once, for launches that asked for auto_buy.
            view.scrollToPosition(settingsList.size - 1)
            autoBuyRequest = false
        }
    }

    /**
     * Ids not matched here are ignored.
     */
    override fun onItemClick(position: Int, item: Config) {
        when (item.id) {
            ConfigIds.SCREEN_TIME -> startConfirmDialog()
            ConfigIds.TIME_FORMAT -> toggleTimeFormat()
            ConfigIds.SHOW_TAP -> toggleTap()
            ConfigIds.DIGIT_ANIMATION -> toggleDigitAnimation()
            ConfigIds.MORE_DIAL -> openMoreDials()
            ConfigIds.BUY -> onBuyClick()
            ConfigIds.COMPLICATION -> startActivity(Intent(this, ComSetupActivity::class.java))
            // NOTIFICATIONS and COLOR use their own id as the request code, so the result later
            // sends that same id.
            ConfigIds.NOTIFICATIONS -> startOptionChooserIntent(ConfigIds.NOTIFICATIONS)
            ConfigIds.TIME_ORIENTATION -> toggleTimeOrientation()
            ConfigIds.DATE_FORMAT -> toggleDateFormat()
            ConfigIds.COLOR -> startOptionChooserIntent(ConfigIds.COLOR)
            ConfigIds.DATE_DISPLAY -> toggleDateDisplay()
            ConfigIds.DAY_DISPLAY -> toggleDayDisplay()
            ConfigIds.AMBIENT_MODE -> toggleAmbientMode()
            ConfigIds.PROMOTION -> takeToPromotionScreen()
        }
    }

    private fun takeToPromotionScreen() = startActivityForResult(Intent(this, PromotionInputActivity::class.java), PROMOTION_REQ)

    /**
     * Any value other than 2 becomes 2 (for example 1 → 2 or 0 → 2), and 2 becomes 1.
     */
    private fun toggleAmbientMode() {
        var ambientMode = PreferencesManager.getAmbientMode(this)
        ambientMode =
                if (ambientMode == 2) 1 else 2
        PreferencesManager.saveAmbientMode(this, ambientMode)
        // The value is logged in readable form from toAmbientModeString before the data item is
        // sent.
        FirebaseEventLogger.getInstance(firebaseAnalytics).logAmbientMode(toAmbientModeString(ambientMode, this))
        updateConfigDataItem(ConfigIds.AMBIENT_MODE)
        initSettings()
    }

    private fun toggleDateDisplay() {
        var shouldShowDate = PreferencesManager.shouldShowDate(this)
        // Any value other than "on", including an unexpected one, becomes "on".
        shouldShowDate = if (shouldShowDate == "on") {
            "off"
        } else {
            "on"
        }
        PreferencesManager.saveShowDate(this, shouldShowDate)
        updateConfigDataItem(ConfigIds.DATE_DISPLAY)
        initSettings()
    }

    private fun toggleDayDisplay() {
        var shouldShowDay = PreferencesManager.shouldShowDay(this)
        shouldShowDay = if (shouldShowDay == "on") {
            "off"
        } else {
            "on"
        }
        PreferencesManager.saveShowDay(this, shouldShowDay)
        updateConfigDataItem(ConfigIds.DAY_DISPLAY)
        initSettings()
    }

    /**
     * The id goes both into the "request" extra and into the request code, so onActivityResult
     * gets the same id back.
     */
    private fun startOptionChooserIntent(reqCode: Int) {
        val intent = Intent(this, ConfigOptionChooserActivity::class.java)
        intent.putExtra("request", reqCode)
        startActivityForResult(intent, reqCode)
    }

    private fun toggleDigitAnimation() {
        var animation = PreferencesManager.getDigitAnimation(this)
        // Anything other than "off" becomes "off".
        animation =
                if (animation == "off") {
                    "on"
                } else {
                    "off"
                }
        PreferencesManager.saveDigitAnimation(this, animation)
        updateConfigDataItem(ConfigIds.DIGIT_ANIMATION)
        FirebaseEventLogger.getInstance(firebaseAnalytics).logAnimation(animation)
        initSettings()
    }

    private fun toggleTimeOrientation() {
        // Users without premium get only a toast: nothing is saved, sent or rebuilt.
        if (!PreferencesManager.getPremiumStatus(this)) {
            RepeatSafeToast.show(this, getString(R.string.message_buy))
            return
        }

        // Cycles 1 → 2 → 3 → 1. Any other stored value saves nothing, but the data item is still
        // sent and the list rebuilt.
        when (PreferencesManager.getTimeOrientation(this)) {
            1 -> PreferencesManager.saveTimeOrientation(this, 2)
            2 -> PreferencesManager.saveTimeOrientation(this, 3)
            3 -> PreferencesManager.saveTimeOrientation(this, 1)
        }
        updateConfigDataItem(ConfigIds.TIME_ORIENTATION)
        initSettings()
    }

    private fun toggleTimeFormat() {

        var timeFormat = PreferencesManager.getTimeFormat(this)
        // 24 becomes 12, and any other value, such as 12, becomes 24.
        timeFormat = if (timeFormat == 24) {
            12
        } else {
            24
        }

        PreferencesManager.saveTimeFormat(this, timeFormat)
        updateConfigDataItem(REQ_TIME_FORMAT)
        FirebaseEventLogger.getInstance(firebaseAnalytics).logTimeFormat(timeFormat.toString())
        initSettings()
    }

    private fun toggleTap() {
        var showTap = PreferencesManager.shouldShowTap(this)
        // 1 becomes 2, and any other value becomes 1.
        showTap = if (showTap == 1) {
            2
        } else {
            1
        }

        PreferencesManager.saveShowTap(this, showTap)
        updateConfigDataItem(REQ_SHOW_TAP)
        initSettings()
    }

    private fun toggleDateFormat() {
        var dateFormat = PreferencesManager.getDateFormat(this)
        // Swaps day-first and month-first order. Any other stored pattern resets to "dd.MM.yy".
        dateFormat = if (dateFormat == "dd.MM.yy") {
            "MM.dd.yy"
        } else {
            "dd.MM.yy"
        }

        PreferencesManager.saveDateFormat(this, dateFormat)
        FirebaseEventLogger.getInstance(firebaseAnalytics).logDateFormat(toDateFormatString(dateFormat, this))
        updateConfigDataItem(REQ_DATE_FORMAT)
        initSettings()
    }

    /**
     * The screen time chooser opens only after this confirmation returns RESULT_OK.
     */
    private fun startConfirmDialog() {
        val intent = Intent(this, ConfirmDialogActivity::class.java)
        intent.putExtra("title", getString(R.string.confirm_title))
        intent.putExtra("message", getString(R.string.confirm_message))
        startActivityForResult(intent, REQ_CONFIRM)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing. For REQ_CONFIRM, the chooser opens and the
        // REQ_CONFIRM id is also sent. The chooser's own result arrives later under
        // ConfigIds.SCREEN_TIME.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CONFIRM) {
                startOptionChooserIntent(ConfigIds.SCREEN_TIME)
            }
            updateConfigDataItem(requestCode)
            initSettings()
        }
    }

    /**
     * Sends only the setting id and the ensure flag, not the new value.
     */
    private fun updateConfigDataItem(settingId: Int) {
        val config = DataMap()
        config.putInt("REQUEST_CODE", settingId)
        config.putString("EnsureFlag", PreferencesManager.getEnsureFlag(this))
        DataSender(configPath, config, applicationContext).start()
    }

    //=========================[HANDLE GOOGLE BILLING RESPONSE]==============================
    override fun onSetupFinished() {
    }

    /**
     * Ignores the purchases list and asks the manager for premium state. The list is rebuilt
     * whether or not premium was found.
     */
    override fun onPurchasesUpdated(purchases: ArrayList<Purchase>) {

        if (mBillingManager.hasPremiumPurchased()) {
            PreferencesManager.savePremiumStatus(this, true)

            if (shouldActivateFullAmbientMode) {
                // Only mode 1 is switched, and toggleAmbientMode turns it into 2. That call saves,
                // logs, sends and rebuilds before the final initSettings runs again.
                if (PreferencesManager.getAmbientMode(this) == 1) {
                    toggleAmbientMode()
                }
            }
        }
        initSettings()
    }

    /**
     * If Play services are unavailable, no purchase starts and the flag stays unchanged.
     */
    private fun onBuyClick() {
        if (checkServiceAvailable()) {
            shouldActivateFullAmbientMode = true
            mBillingManager.initiatePremiumPurchase(this)
        }
    }

    private fun openPlayStoreDetailsPage() {
        val url = intent.getStringExtra(KEY_URL)
        if (url != null) {
            openPlayStore(PageType.Details, url)
        }
    }

    private fun openMoreDials() = openPlayStore(PageType.MoreDial, "")

    /**
     * MoreDial ignores url and opens the fixed developer web page. Details puts url into a market:
     * URI as the app id.
     */
    private fun openPlayStore(pageType: PageType, url: String) {
        val uri = when (pageType) {
            PageType.MoreDial ->
                Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")
            else ->
                Uri.parse("market://details?id=$url")
        }
        try {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            uri))
        } catch (e: ActivityNotFoundException) {
            // Details falls back to the web details page; MoreDial, or a fallback that cannot open
            // either, reports the failure with a toast.
            when (pageType) {
                PageType.Details -> try {
                    startActivity(
                            Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=$url")))
                } catch (e: ActivityNotFoundException) {
                    RepeatSafeToast.show(applicationContext, "Unable to load, Please try again later!")
                }
                else ->
                    RepeatSafeToast.show(
                            applicationContext,
                            "Unable to load, Please try again later!"
                    )
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A resolvable error shows the Play services
     * dialog, and any other error shows a long toast.
     */
    private fun checkServiceAvailable(): Boolean {
        val errorCode: Int
        val apiAvailability = GoogleApiAvailability.getInstance()

        errorCode = apiAvailability.isGooglePlayServicesAvailable(applicationContext)
        if (errorCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(errorCode)) {
                apiAvailability.getErrorDialog(this@ActivityConfig,
                        errorCode,
                        546,
                        DialogInterface.OnCancelListener { }).show()
            } else {
                Toast.makeText(applicationContext,
                        "Play service error! Some feature will not work on this device.",
                        Toast.LENGTH_LONG)
                        .show()
            }
            return false
        }

        return true
    }

    /**
     * Chooses which Play Store page openPlayStore builds and which fallback applies.
     */
    enum class PageType {
        Details,
        MoreDial,
    }

    companion object {
        /**
         * Name of the intent extra that openPlayStoreDetailsPage reads as the app id.
         */
        const val KEY_URL = "url"
    }

}
