// Stand-in for the Wear OS support library's WatchFaceStyle, which no registry serves: how the host
// shows its own indicators over the face, here only the status bar (top) and notification
// indicator (bottom).
package android.support.wearable.watchface

import android.app.Service

class WatchFaceStyle private constructor(val hideStatusBar: Boolean, val hideNotificationIndicator: Boolean) {
    class Builder(service: Service) {
        private var hideStatusBar = false
        private var hideNotificationIndicator = false

        fun setHideStatusBar(hide: Boolean) = apply { hideStatusBar = hide }
        fun setHideNotificationIndicator(hide: Boolean) = apply { hideNotificationIndicator = hide }
        fun build() = WatchFaceStyle(hideStatusBar, hideNotificationIndicator)
    }
}
