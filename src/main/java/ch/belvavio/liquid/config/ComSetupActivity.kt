/*
 * Runs the configuration screen where a premium user picks data providers for the watch face's
 * left and right complications. onCreate chooses a layout from the stored orientation, then
 * initViews shows placeholder icons and starts a ProviderInfoRetriever whose callback replaces
 * each slot's placeholder with its current provider icon. A tap passes a premium check and opens
 * the system provider chooser, and its result is saved and drawn through the same
 * updateComplicationViews path. mSelectedComplicationId carries the tapped slot across that round
 * trip, and the retriever is initialised before use and released in onDestroy.
 */
package ch.belvavio.liquid.config

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.wearable.activity.WearableActivity
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ComplicationProviderInfo
import android.support.wearable.complications.ProviderInfoRetriever
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.wear.widget.BoxInsetLayout
import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.liquid.LiquidWatchFace
import ch.belvavio.liquid.R
import ch.belvavio.liquid.utility.ComplicationLocation
import ch.belvavio.liquid.utility.PreferencesManager
import ch.belvavio.liquid.utility.getComplicationId
import ch.belvavio.liquid.utility.getComplicationIds
import ch.belvavio.liquid.utility.getSupportedComplicationTypes
import ch.belvavio.liquid.utility.saveComplicationStatus
import java.util.concurrent.Executors

class ComSetupActivity : WearableActivity(), View.OnClickListener {
    private val TAG = javaClass.simpleName
    /**
     * Tags the chooser launch so onActivityResult can tell its result apart from any other.
     */
    private val COMPLICATION_CONFIG_REQUEST_CODE: Int = 1201

    private lateinit var appContext: Context
    private var mDefaultAddComplicationDrawable: Drawable? = null
    private var mDefaultAddComplicationInactiveDrawable: Drawable? = null


    var isOwned: Boolean = false

    private lateinit var leftComplication: ImageButton
    private lateinit var leftComplicationBackground: ImageView
    /**
     * Both slot ids start with these values but are replaced in initViews by getComplicationId,
     * which the click and callback paths compare against.
     */
    private var mLeftComplicationId: Int = 1

    private lateinit var rightComplication: ImageButton
    private lateinit var rightComplicationBackground: ImageView
    private var mRightComplicationId: Int = 2

    /**
     * A value of -1 means no slot is selected, and the launch and result paths only act when it is
     * zero or more.
     */
    private var mSelectedComplicationId: Int = 0
    private lateinit var mWatchFaceComponentName: ComponentName
    private var mProviderInfoRetriever: ProviderInfoRetriever? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val orientation = PreferencesManager.getTimeOrientation(this)
        // A stored orientation of 2 selects the vertical layout and any other value the horizontal
        // one; only a value of 1 also swaps the bottom background drawable.
        setContentView(if (orientation == 2) {
            R.layout.activity_complication_vertical
        } else {
            R.layout.activity_complication_horizontal
        })
        if (orientation == 1) {
            findViewById<BoxInsetLayout>(R.id.complication_bottom_parent)
                    .setBackgroundResource(R.drawable.linear_blank_digits)
        }

        setAmbientEnabled()

        appContext = applicationContext

        // The views must be found before initViews runs, because it attaches the click listener
        // and placeholder icons to them.
        leftComplication = findViewById(R.id.left_complication)
        leftComplicationBackground = findViewById(R.id.left_complication_background)
        rightComplication = findViewById(R.id.right_complication)
        rightComplicationBackground = findViewById(R.id.right_complication_background)

        initViews()
    }

    private fun initViews() {
        isOwned = PreferencesManager.getPremiumStatus(appContext)

        mDefaultAddComplicationDrawable = appContext.getDrawable(R.drawable.ic_add_complication)

        mDefaultAddComplicationInactiveDrawable = appContext.getDrawable(R.drawable.ic_add_complication_inactive)
        mDefaultAddComplicationInactiveDrawable?.alpha = 120

        mSelectedComplicationId = -1

        mLeftComplicationId = getComplicationId(ComplicationLocation.LEFT)
        mRightComplicationId = getComplicationId(ComplicationLocation.RIGHT)

        // Get component name of your watch face, so we know which watch face the complications
        // correspond to.
        mWatchFaceComponentName = ComponentName(appContext, LiquidWatchFace::class.java)

        // Sets up left complication preferences.
        leftComplication.setOnClickListener(this)
        // Every slot starts with the add icon and a hidden background until the retriever callback
        // reports a provider for it.
        leftComplication.setImageDrawable(mDefaultAddComplicationDrawable)
        leftComplicationBackground.visibility = View.INVISIBLE

        // Sets up right complication preferences.
        rightComplication.setOnClickListener(this)
        rightComplication.setImageDrawable(mDefaultAddComplicationDrawable)
        rightComplicationBackground.visibility = View.INVISIBLE

        // The retriever does its lookups on a cached thread pool, and init must run before
        // retrieveInitialComplicationsData asks it for anything.
        mProviderInfoRetriever = ProviderInfoRetriever(appContext.applicationContext, Executors.newCachedThreadPool())
        mProviderInfoRetriever?.init()

        retrieveInitialComplicationsData()
    }

    override fun onDestroy() {
        // Releases the retriever opened in initViews before the activity is torn down.
        mProviderInfoRetriever?.release()

        super.onDestroy()
    }

    // Requires premium status, then launches the helper class for the tapped complication,
    // so user can choose their complication data provider.
    override fun onClick(view: View) {
        // Premium status is read from preferences again on each tap, so a purchase made after the
        // screen opened still counts; a non-premium user only gets a toast.
        if (!PreferencesManager.getPremiumStatus(this)) {
            RepeatSafeToast.show(applicationContext, getString(R.string.message_buy))
            return
        }

        // Matches the tapped view by reference against the two buttons, so any other view does
        // nothing.
        when (view) {
            leftComplication -> {
                launchComplicationHelperActivity(ComplicationLocation.LEFT)
            }
            rightComplication -> {
                launchComplicationHelperActivity(ComplicationLocation.RIGHT)
            }
        }
    }

    private fun launchComplicationHelperActivity(complicationLocation: ComplicationLocation) {

        mSelectedComplicationId = getComplicationId(complicationLocation)

        // A negative id means the watch face has no such slot, so the chooser is not opened and
        // only a log line is written.
        if (mSelectedComplicationId >= 0) {

            val supportedTypes = getSupportedComplicationTypes(complicationLocation)

            // The supported types are spread into the vararg parameter, and the user's choice
            // comes back through onActivityResult under COMPLICATION_CONFIG_REQUEST_CODE.
            startActivityForResult(
                    ComplicationHelperActivity.createProviderChooserHelperIntent(
                            this,
                            mWatchFaceComponentName,
                            mSelectedComplicationId,
                            *supportedTypes),
                    COMPLICATION_CONFIG_REQUEST_CODE)

        } else {
            Log.d(TAG, "Complication not supported by watch face.")
        }
    }

    // Retrieve the complication data that is initially shown in the view, so it correctly reflects
    // state of the complications on the watch face.
    private fun retrieveInitialComplicationsData() {

        // The callback can fire once for each requested id, possibly with a null provider, and
        // each call is routed through updateComplicationViews.
        val complicationIds = getComplicationIds()

        mProviderInfoRetriever?.retrieveProviderInfo(
                object : ProviderInfoRetriever.OnProviderInfoReceivedCallback() {

                    override fun onProviderInfoReceived(watchFaceComplicationId: Int,
                                                        complicationProviderInfo: ComplicationProviderInfo?) {

                        updateComplicationViews(watchFaceComplicationId, complicationProviderInfo)
                    }
                },
                mWatchFaceComponentName,
                *complicationIds)
    }

    // Updates the complications view given the complication id and the complicationProviderInfo
    // (which will be retrieved using a ProviderInfoRetriever).
    private fun updateComplicationViews(watchFaceComplicationId: Int, complicationProviderInfo: ComplicationProviderInfo?) {

        // Ids that match neither slot are ignored; if both slots had the same id, only the left
        // would be updated because it is checked first.
        if (watchFaceComplicationId == mLeftComplicationId) {

            setVisibilityAndIcon(leftComplication, complicationProviderInfo, leftComplicationBackground, watchFaceComplicationId)

        } else if (watchFaceComplicationId == mRightComplicationId) {

            setVisibilityAndIcon(rightComplication, complicationProviderInfo, rightComplicationBackground, watchFaceComplicationId)
        }
    }

    private fun setVisibilityAndIcon(complicationButton: ImageView, complicationProviderInfo: ComplicationProviderInfo?,
                                     complicationBg: ImageView, watchFaceComplicationId: Int) {
        // The provider icon shows only when a provider exists and the stored status for that id is
        // on; for example, a provider that is present but switched off still gets the placeholder
        // and a hidden background.
        if (complicationProviderInfo != null && PreferencesManager.isComplicationOn(appContext, watchFaceComplicationId)) {

            complicationButton.apply {
                setImageIcon(complicationProviderInfo.providerIcon)
            }
            complicationBg.visibility = View.VISIBLE

        } else {

            complicationButton.apply {
                setImageDrawable(mDefaultAddComplicationDrawable)
            }
            complicationBg.visibility = View.INVISIBLE
        }
    }

    // Handles result of the above launch intent.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled chooser, a different request code or missing data leaves the views and
        // stored status unchanged.
        if (requestCode == COMPLICATION_CONFIG_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {

            // The provider read from this extra may be null, and it is passed on to both the save
            // and the view update as is.
            val complicationProviderInfo: ComplicationProviderInfo? = data.getParcelableExtra<ComplicationProviderInfo>("android.support.wearable.complications.EXTRA_PROVIDER_INFO")

            if (mSelectedComplicationId >= 0) {
                // The save runs first, and setVisibilityAndIcon then checks
                // PreferencesManager.isComplicationOn for the same id before it shows the provider
                // icon.
                saveComplicationStatus(appContext, mSelectedComplicationId, complicationProviderInfo)
                updateComplicationViews(mSelectedComplicationId, complicationProviderInfo)
            }
        }
    }
}
