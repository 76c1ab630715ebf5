/*
 * Keeps a single screen-dim wake lock per process behind a synchronized singleton, and renews it
 * with a timeout. Both acquiring methods release any held lock first, so a new timeout replaces
 * the old one rather than stacking on top of it.
 */
package ch.belvavio.core.utils

import android.app.Application
import android.content.Context
import android.os.PowerManager
import android.util.Log

class WakeLockManager private constructor(private val application: Application) {
    private val TAG: String = javaClass.simpleName

    companion object {
        private var wakeLockManager: WakeLockManager? = null

        @Synchronized
        fun getInstance(application: Application): WakeLockManager {
            if (wakeLockManager == null) {
                wakeLockManager = WakeLockManager(application)
            }
            return wakeLockManager as WakeLockManager
        }
    }

    private val powerManager = application.getSystemService(Context.POWER_SERVICE) as PowerManager
    private val wakeLock: PowerManager.WakeLock =
        (@Suppress("DEPRECATION")
        powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Liquid:WatchFaceWakelockTag"))

    fun setWatch(sec: Int) {
        releaseWakeLock()
        // Seconds are converted to milliseconds, so 5 gives a 5000 ms timeout, while -1 gives 10
        // ms.
        wakeLock.acquire((if (sec == -1) 10 else sec * 1000).toLong())
    }

    fun keepScreenOn() {
        releaseWakeLock()
        wakeLock.acquire(6000000L /*100 minutes*/)
    }

    fun releaseWakeLock() {
        // The isHeld check makes this call harmless when the lock has already timed out or was
        // never acquired.
        if (wakeLock.isHeld) {
            wakeLock.release()
            Log.i(TAG, "Wake lock releasing")
        }
    }
}
