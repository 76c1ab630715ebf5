// Stand-in for the promotion code server, which can't be had here. Like a licence server, it
// refuses every code.
package ch.belvavio.core.promo

object PromotionService {
    fun verify(code: String, onResult: (accepted: Boolean) -> Unit) = onResult(false)
}
