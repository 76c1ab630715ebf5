package ch.belvavio.core.utils

import android.content.Context
import android.widget.Toast

/**
 * Shows one toast at a time: a new message replaces the one still showing instead of queueing.
 */
object RepeatSafeToast {
    private var toast: Toast? = null

    fun show(context: Context, message: String) {
        toast?.cancel()
        toast = Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).apply { show() }
    }
}
