// Stand-in for the Wear OS support library's ProviderInfoRetriever, which no registry serves. On a
// watch it asks the host which provider fills each slot; this host has no providers, so each
// requested slot is answered with null, on the main thread, while the retriever is initialised.
package android.support.wearable.complications

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class ProviderInfoRetriever(context: Context, executor: Executor) {
    private val handler = Handler(Looper.getMainLooper())
    private var initialised = false

    abstract class OnProviderInfoReceivedCallback {
        abstract fun onProviderInfoReceived(watchFaceComplicationId: Int, info: ComplicationProviderInfo?)
    }

    fun init() {
        initialised = true
    }

    fun release() {
        initialised = false
    }

    fun retrieveProviderInfo(callback: OnProviderInfoReceivedCallback, watchFace: ComponentName, vararg ids: Int) {
        handler.post {
            if (initialised) ids.forEach { callback.onProviderInfoReceived(it, null) }
        }
    }
}
