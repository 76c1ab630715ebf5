/*
 * A two-button dialog: it shows the title and message it is started with and finishes with the
 * result of the button pressed.
 */
package ch.belvavio.liquid.config

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import ch.belvavio.liquid.R

/**
 * Shows the "title" and "message" extras; OK returns RESULT_OK, cancel RESULT_CANCELED.
 */
class ConfirmDialogActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_dialog)
        // An absent extra leaves its text empty.
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.message).text = intent.getStringExtra("message")
        findViewById<TextView>(R.id.ok).setOnClickListener { close(Activity.RESULT_OK) }
        findViewById<TextView>(R.id.cancel).setOnClickListener { close(Activity.RESULT_CANCELED) }
    }

    /**
     * The result is set before finish so that the caller's onActivityResult receives it.
     */
    private fun close(result: Int) {
        setResult(result)
        finish()
    }
}
