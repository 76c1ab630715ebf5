/*
 * Collects a promotion code and lets PromotionService decide on it; on acceptance it stores
 * premium and finishes, otherwise it stays open with a toast.
 */
package ch.belvavio.liquid.promo

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import ch.belvavio.core.promo.PromotionService
import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.liquid.R
import ch.belvavio.liquid.utility.PreferencesManager

/**
 * Takes a promotion code and has the promotion service check it. An accepted code unlocks premium
 * and returns RESULT_OK.
 */
class PromotionInputActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_input)
        val codeView = findViewById<EditText>(R.id.code)
        findViewById<TextView>(R.id.submit).setOnClickListener {
            // Surrounding spaces are dropped, so a code of only spaces counts as empty and never
            // reaches the service.
            val code = codeView.text.toString().trim()
            if (code.isEmpty()) {
                RepeatSafeToast.show(this, getString(R.string.promotion_empty))
                return@setOnClickListener
            }
            // On refusal the activity stays open so the code can be edited and sent again; premium
            // is saved before finishing, so the caller sees it on return.
            PromotionService.verify(code) { accepted ->
                if (accepted) {
                    PreferencesManager.savePremiumStatus(this, true)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    RepeatSafeToast.show(this, getString(R.string.promotion_refused))
                }
            }
        }
    }
}
