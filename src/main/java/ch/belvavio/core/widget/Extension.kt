package ch.belvavio.core.widget

import android.graphics.RectF

/**
 * Creates a [RectF] that is reduced by [amount] amount.
 *
 * @param amount the amount to reduce size by.
 * @return new reduced [RectF]
 */
fun RectF.reduceAreaBy(amount: Float): RectF {
    // Each edge moves inward by amount, so a 10x10 rect reduced by 2 becomes 6x6.
    return RectF(left + amount, top + amount, right - amount, bottom - amount)
}

/**
 * Creates a [RectF] that is increased by [amount] amount.
 *
 * @param amount the amount to increase size by.
 * @return new increased [RectF]
 */
fun RectF.increaseAreaBy(amount: Float): RectF {
    return RectF(left - amount, top - amount, right + amount, bottom + amount)
}
