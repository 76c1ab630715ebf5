// Stand-in for the Wear OS support library's ComplicationHelperActivity, which no registry serves.
// On a watch it opens the host's provider chooser or permission request; this host has no
// complication providers, so it closes at once, cancelled.
package android.support.wearable.complications

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

class ComplicationHelperActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The action and extras are never read here, so chooser and permission requests both end
        // cancelled at once; the library's helper shows whichever of the provider chooser or the
        // permission request the action names.
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val ACTION_START_PROVIDER_CHOOSER = "android.support.wearable.complications.ACTION_START_PROVIDER_CHOOSER"
        const val ACTION_REQUEST_PERMISSION = "android.support.wearable.complications.ACTION_REQUEST_PERMISSION"
        const val EXTRA_WATCH_FACE_COMPONENT = "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT_NAME"
        const val EXTRA_COMPLICATION_ID = "android.support.wearable.complications.EXTRA_COMPLICATION_ID"
        const val EXTRA_SUPPORTED_TYPES = "android.support.wearable.complications.EXTRA_SUPPORTED_TYPES"

        fun createProviderChooserHelperIntent(context: Context, watchFace: ComponentName,
                                              watchFaceComplicationId: Int, vararg supportedTypes: Int): Intent =
            Intent(context, ComplicationHelperActivity::class.java)
                .setAction(ACTION_START_PROVIDER_CHOOSER)
                .putExtra(EXTRA_WATCH_FACE_COMPONENT, watchFace)
                .putExtra(EXTRA_COMPLICATION_ID, watchFaceComplicationId)
                .putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes)

        fun createPermissionRequestHelperIntent(context: Context, watchFace: ComponentName): Intent =
            Intent(context, ComplicationHelperActivity::class.java)
                .setAction(ACTION_REQUEST_PERMISSION)
                .putExtra(EXTRA_WATCH_FACE_COMPONENT, watchFace)
    }
}
