/*
 * Runs one settings list: onCreate picks the options from the request code, and onItemClick stores
 * the picked option in PreferencesManager and finishes with RESULT_OK.
 */
package ch.belvavio.liquid.config

import android.app.Activity
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.core.config.ConfigIds
import ch.belvavio.liquid.R
import ch.belvavio.liquid.firebase.FirebaseEventLogger
import ch.belvavio.liquid.utility.PreferencesManager

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Lists the options of one setting, named by the "request" extra (100 screen times, 1000
 * notification icons, 2000 colours). A pick is saved and returned as RESULT_OK, so that
 * ActivityConfig sends the request code as the setting id.
 */
class ConfigOptionChooserActivity : AppCompatActivity(), ConfigAdapter.ItemClickListener<Config> {
    private val configAdapter = ConfigAdapter()
    /**
     * Request code from the launching screen; 0 when the extra is missing.
     */
    private var request = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)
        request = intent.getIntExtra("request", 0)
        configAdapter.itemClickListener = this
        val view = findViewById<WearableRecyclerView>(R.id.recyclerView)
        view.layoutManager = WearableLinearLayoutManager(view.context)
        view.adapter = configAdapter
        // Any request other than screen time or notifications shows the colour list, each option
        // marked with isColorConfig.
        configAdapter.setConfigOptions(
            when (request) {
                ConfigIds.SCREEN_TIME -> getScreenTimes(this)
                ConfigIds.NOTIFICATIONS -> getNotificationsOptions(this)
                else -> getColorOptions(this).onEach { it.isColorConfig = true }
            }
        )
    }

    override fun onItemClick(position: Int, item: Config) {
        // The first call creates the logger from the analytics instance; later calls return that
        // same logger.
        val logger = FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this))
        when (request) {
            ConfigIds.SCREEN_TIME -> {
                PreferencesManager.saveScreenTime(this, item.value)
                logger.logScreenTime(item.value.toString())
            }
            // A notification row flips its stored flag instead of storing item.value, so picking
            // the top row twice shows and then hides the top icons again.
            ConfigIds.NOTIFICATIONS -> when (item.id) {
                ConfigIds.ICONS_TOP -> PreferencesManager.saveTopIconStatus(this, !PreferencesManager.getTopIconStatus(this))
                ConfigIds.ICONS_BOTTOM -> PreferencesManager.saveBottomIconStatus(this, !PreferencesManager.getBottomIconStatus(this))
            }
            ConfigIds.COLOR -> {
                PreferencesManager.saveWatchTheme(this, item.value)
                logger.logColor(item.title)
            }
        }
        // RESULT_OK follows every pick, so the caller goes on to send the request code as the
        // setting id.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
