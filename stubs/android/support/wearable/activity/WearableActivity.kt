// Stand-in for the Wear OS support library's WearableActivity, which no registry serves: a plain
// Activity; ambient support for activities is the watch host's, and this host has none.
package android.support.wearable.activity

import android.app.Activity

open class WearableActivity : Activity() {
    fun setAmbientEnabled() {}
}
