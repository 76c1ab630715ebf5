package ch.belvavio.liquid.config

import androidx.annotation.ColorRes

import ch.belvavio.liquid.R

/**
 * One list row. A type of 23 is a selectable option and any other type is a header. A bgColor of 0
 * hides the icon, and an imageId of 0 leaves it without an image.
 */
data class Config(
    @ColorRes
    val bgColor: Int = R.color.app_color_primary_light,
    val imageId: Int = 0,
    @ColorRes
    val imageTint: Int = R.color.bg,
    val title: String,
    var subtitle: String? = null,
    val enabled: Boolean = true,
    internal val type: Int = TYPE_ITEM,
    val value: Int = -1,
    val id: Int = -1,

    @ColorRes
    val ambientTimeColor: Int = R.color.white,
    @ColorRes
    val ambientDateColor: Int = R.color.white,
    @ColorRes
    val ambientComplicationTileColor: Int = R.color.white,
    @ColorRes
    val ambientComplicationTextColor: Int = R.color.white,
    @ColorRes
    val timeColor: Int = R.color.salt,
    @ColorRes
    val dateColor: Int = R.color.default_text_color,
    @ColorRes
    val complicationTileColor: Int = R.color.default_complication_color,
    @ColorRes
    val complicationTextColor: Int = R.color.default_complication_color,
    var isColorConfig: Boolean = false
) {
    /**
     * The form ConfigUtil.kt builds its rows in: [drawable] is the icon, [requestId] the id a click
     * is matched to, [isPremium] whether the row is unlocked, and the four colour resources are a
     * theme's time, complication tile, complication text and date colours.
     */
    constructor(
        drawable: Int = 0,
        title: String,
        subTitle: String? = null,
        requestId: Int = -1,
        isPremium: Boolean = true,
        value: Int = -1,
        @ColorRes priColorRes: Int = R.color.salt,
        @ColorRes secColorRes: Int = R.color.default_complication_color,
        @ColorRes textColorRes: Int = R.color.default_complication_color,
        @ColorRes dateColorRes: Int = R.color.default_text_color,
        @Suppress("UNUSED_PARAMETER") shouldBreathe: Boolean = false
    ) : this(
        imageId = drawable, title = title, subtitle = subTitle, enabled = isPremium, value = value, id = requestId,
        timeColor = priColorRes, dateColor = dateColorRes,
        complicationTileColor = secColorRes, complicationTextColor = textColorRes
    )
}
