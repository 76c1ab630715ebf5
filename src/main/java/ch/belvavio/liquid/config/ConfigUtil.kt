/*
 * Builds the row lists for the watch face's settings screens from stored preferences and from
 * string, drawable and colour resources. Each list builder returns a new ArrayList of Config that
 * opens with a titled TYPE_HEADER row and closes with an empty-titled TYPE_HEADER row, with the
 * selectable rows in between. getConfigs reads the current preferences to fill in subtitles and
 * pick icons for the main list. The sub-lists for screen time, orientation, notifications and
 * colours carry each choice in value or requestId. getDefaultColorTheme returns a standalone
 * Config equal to the first colour row.
 */
package ch.belvavio.liquid.config

import android.content.Context
import ch.belvavio.core.config.ColorId
import ch.belvavio.core.config.ConfigIds
import ch.belvavio.liquid.R
import ch.belvavio.liquid.utility.PreferencesManager

const val configPath = "/liquid/settings/"

/**
 * Request codes, each distinct from the others (900, 902, 904, 911, 912); NO_ID (0) is what every
 * header row here passes as its first constructor argument.
 */
const val REQ_SHOW_TAP = 904
const val REQ_TIME_FORMAT = 902
const val REQ_TIME_ORIENTATION = 911
const val REQ_DATE_FORMAT = 912
const val REQ_CONFIRM = 900
const val NO_ID = 0

/**
 * Header rows pass TYPE_HEADER explicitly; no item row built in this file passes type, so item
 * rows get whatever default Config declares.
 */
const val TYPE_HEADER = 12
const val TYPE_ITEM = 23

/**
 * Builds the main settings list: a titled header, the setting rows, then an empty-titled header as
 * the closing row. Each row's requestId is the ConfigIds value that identifies it, so changing one
 * changes which action a tap is matched to.
 */
fun getConfigs(context: Context): ArrayList<Config> {
    val configs = ArrayList<Config>()
    // Read once and reused for the time orientation row, the ambient mode row and the gate around
    // the BUY and PROMOTION rows, so all three agree within one build.
    val isPremium = PreferencesManager.getPremiumStatus(context)

    val settingsTitle = context.getString(R.string.setting_title)
    val themeSubTitle = PreferencesManager.getWatchTheme(context).title
    // The stored screen time is passed as the format argument of R.string.formatted_second, so the
    // subtitle is built from the string resource with that number filled in.
    val screenTimeSubTitle = context.getString(R.string.formatted_second, PreferencesManager.getScreenTime(context))
    val timeFormatSubTitle = context.getString(R.string.formatted_time_format, PreferencesManager.getTimeFormat(context))
    val tapSubTitle = toOnOffString(PreferencesManager.shouldShowTap(context), context)
    val timeOrientationSubtitle = toTimeOrientationString(PreferencesManager.getTimeOrientation(context), context)
    val dateFormatSubtitle = toDateFormatString(PreferencesManager.getDateFormat(context), context)
    // The digit animation, date and day values go into subtitles unformatted, unlike the others,
    // which pass through the to…String helpers first.
    val digitAnimationSubtitle = PreferencesManager.getDigitAnimation(context)
    val dateSubtitle = PreferencesManager.shouldShowDate(context)
    val daySubtitle = PreferencesManager.shouldShowDay(context)
    // The raw ambient mode is kept because it is needed twice: once converted to text for the
    // subtitle, and once compared against 2 to choose the icon.
    val ambientMode = PreferencesManager.getAmbientMode(context)
    val ambientModeText = toAmbientModeString(ambientMode, context)


    // The date and day icons come from a string comparison: only the exact value "on" gives
    // ic_visible, and any other value, including a different spelling, gives ic_visibility_off.
    val dateIcon= if(dateSubtitle == "on") R.drawable.ic_visible else R.drawable.ic_visibility_off
    val dayIcon = if(daySubtitle == "on") R.drawable.ic_visible else R.drawable.ic_visibility_off
    // Only mode 2 shows the full ambient icon; every other value, such as 0 or 1, shows the
    // minimal one.
    val ambientIcon = if(ambientMode == 2) R.drawable.ic_ambient_full else R.drawable.ic_ambient_minimal
    // The orientation is read from preferences again, separately from the subtitle read above.
    // Values 1, 2 and 3 match the requestIds produced by getOrientationOptions, and any other
    // value falls back to the linear icon, so a stored 5 shows icon_linear.
    val orientationIcon = when(PreferencesManager.getTimeOrientation(context)){
        1->R.drawable.icon_linear
        2->R.drawable.icon_vertical
        3-> R.drawable.icon_horizontal
        else-> R.drawable.icon_linear
    }


    // NO_ID is passed positionally as the first constructor parameter; the item rows below use
    // named arguments instead.
    configs.add(Config(NO_ID, title = settingsTitle, type = TYPE_HEADER))
    configs.add(Config(drawable = R.drawable.ic_color_lens, title = context.getString(R.string.setting_color), subTitle = themeSubTitle, requestId = ConfigIds.COLOR))
    configs.add(Config(drawable = R.drawable.ic_brightness, title = context.getString(R.string.setting_screen_time), subTitle = screenTimeSubTitle , requestId = ConfigIds.SCREEN_TIME))
    configs.add(Config(drawable = R.drawable.ic_access_time, title = context.getString(R.string.setting_time_format), subTitle = timeFormatSubTitle, requestId = ConfigIds.TIME_FORMAT))
    // The premium status is passed into this row and the ambient mode row only; the other setting
    // rows leave isPremium at Config's default.
    configs.add(Config(drawable = orientationIcon, title = context.getString(R.string.setting_time_orientation), subTitle = timeOrientationSubtitle, requestId = ConfigIds.TIME_ORIENTATION, isPremium = isPremium ))
    configs.add(Config(drawable = R.drawable.ic_date, title = context.getString(R.string.setting_date_format), subTitle = dateFormatSubtitle, requestId = ConfigIds.DATE_FORMAT))
    configs.add(Config(drawable = dateIcon, title = context.getString(R.string.setting_date), subTitle = dateSubtitle, requestId = ConfigIds.DATE_DISPLAY))
    configs.add(Config(drawable = dayIcon, title = context.getString(R.string.setting_day), subTitle = daySubtitle, requestId = ConfigIds.DAY_DISPLAY))
    configs.add(Config(drawable = R.drawable.ic_animation, title = context.getString(R.string.setting_digit_animation), subTitle = digitAnimationSubtitle, requestId = ConfigIds.DIGIT_ANIMATION ))
    configs.add(Config(drawable = ambientIcon, title = context.getString(R.string.setting_ambient_mode), subTitle = ambientModeText, requestId = ConfigIds.AMBIENT_MODE, isPremium = isPremium))
    // The complication and notification rows have no subtitle because they open further screens
    // rather than show a stored value.
    configs.add(Config(drawable = R.drawable.ic_add_complication, title = context.getString(R.string.setting_complication), requestId = ConfigIds.COMPLICATION ))
    configs.add(Config(drawable = R.drawable.ic_notification, title = context.getString(R.string.setting_notification_title), requestId = ConfigIds.NOTIFICATIONS ))
    configs.add(Config(drawable = R.drawable.ic_tap, title = context.getString(R.string.setting_show_tap), subTitle = tapSubTitle , requestId = ConfigIds.SHOW_TAP))
    configs.add(Config(drawable = R.drawable.ic_star, title = context.getString(R.string.setting_more_dial), requestId = ConfigIds.MORE_DIAL ))
    // The BUY and PROMOTION rows are added only when premium status is false, so the list has 17
    // rows then and 15 otherwise. Any lookup should match rows by requestId, because position
    // changes with premium status.
    if(!isPremium) {
        configs.add(Config(drawable = R.drawable.ic_buy, title = context.getString(R.string.setting_buy), requestId = ConfigIds.BUY ))
        configs.add(Config(drawable = R.drawable.ic_promo, title = context.getString(R.string.setting_promotion), requestId = ConfigIds.PROMOTION ))
    }
    // The empty-titled header closes the list, so a consumer should not treat the last row as a
    // setting.
    configs.add(Config(NO_ID, title = "", type = TYPE_HEADER))
    return configs
}

/**
 * Screen time choices carry their number in value and set no requestId. The numbers 5 to 60 are in
 * the same unit that getConfigs formats through R.string.formatted_second for the main list
 * subtitle.
 */
fun getScreenTimes(context: Context): ArrayList<Config> {
    val configs = ArrayList<Config>()
    configs.add(Config(NO_ID, title = context.getString(R.string.screen_time_title), type = TYPE_HEADER))
    configs.add(Config(value = 5, drawable = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_5_sec)))
    configs.add(Config(value = 10, drawable = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_10_sec)))
    configs.add(Config(value = 15, drawable = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_15_sec)))
    configs.add(Config(value = 20, drawable = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_20_sec)))
    configs.add(Config(value = 30, drawable = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_30_sec)))
    configs.add(Config(value = 60, drawable = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_60_sec)))
    configs.add(Config(NO_ID, title = "", type = TYPE_HEADER))
    return configs
}

/**
 * The requestIds 1, 2 and 3 are the orientation codes that getConfigs maps to icon_linear,
 * icon_vertical and icon_horizontal. Renumbering them here without changing that when block would
 * show the wrong icon in the main list.
 */
fun getOrientationOptions(context: Context): ArrayList<Config> {
    val configs = ArrayList<Config>()
    configs.add(Config(NO_ID, title = context.getString(R.string.setting_time_orientation), type = TYPE_HEADER))
    configs.add(Config(drawable = R.drawable.icon_linear, title = context.getString(R.string.orientation_linear), requestId = 1 ))
    configs.add(Config(drawable = R.drawable.icon_vertical, title = context.getString(R.string.orientation_vertical), requestId = 2))
    configs.add(Config(drawable = R.drawable.icon_horizontal, title = context.getString(R.string.orientation_horizontal), requestId = 3))
    configs.add(Config(NO_ID, title = "", type = TYPE_HEADER))
    return configs
}

/**
 * Builds the notification sub-list, reading the top and bottom icon states from preferences on
 * every call so the subtitles show the current enabled or disabled text.
 */
fun getNotificationsOptions(context: Context): ArrayList<Config> {
    val configs = ArrayList<Config>()

    val showTop = toEnableDisableString(PreferencesManager.getTopIconStatus(context), context)
    val showBottom = toEnableDisableString(PreferencesManager.getBottomIconStatus(context), context)

    configs.add(Config(NO_ID, title = context.getString(R.string.setting_notification_title), type = TYPE_HEADER))
    // These rows use ConfigIds.ICONS_TOP and ICONS_BOTTOM as requestId, the same way the main list
    // uses ConfigIds to tell its rows apart.
    configs.add(Config(drawable = R.drawable.ic_top_notif, title = context.getString(R.string.setting_notification_top), subTitle = showTop, requestId = ConfigIds.ICONS_TOP))
    configs.add(Config(drawable = R.drawable.ic_bottom_notif, title = context.getString(R.string.setting_notification_bottom), subTitle = showBottom, requestId = ConfigIds.ICONS_BOTTOM))

    configs.add(Config(NO_ID, title = "", type = TYPE_HEADER))
    return configs
}

/**
 * Builds the colour list with 21 colour rows, each carrying its ColorId in value and the same
 * colour resource for all four colour fields, with shouldBreathe set.
 */
fun getColorOptions(context: Context): ArrayList<Config> {
    val configs = ArrayList<Config>()
    // The premium status is read once here and copied into every flag below except the snow flag,
    // which is fixed to true.
    val isPremium = PreferencesManager.getPremiumStatus(context)

    val snowLocked = true
    val saltLocked = isPremium
    val boneLocked = isPremium
    val sageLocked = isPremium
    val matchaLocked = isPremium
    val khakiLocked = isPremium
    val darkSkyLocked = isPremium
    val grayLocked = isPremium
    val mineralLocked = isPremium
    val icebergLocked = isPremium
    val shadowBlueLocked = isPremium
    val milanoRedLocked = isPremium
    val powerOrangeLocked = isPremium
    val tangerineLocked = isPremium
    val yellowBelvavioLocked = isPremium
    val aquaGreen = isPremium
    val greenBelvavio = isPremium
    val beachBlue = isPremium
    val belvavioBlue = isPremium
    val deepPurple = isPremium
    val berryPink = isPremium

    configs.add(Config(NO_ID, title = context.getString(R.string.setting_color), type = TYPE_HEADER))
    // The snow row must stay field-for-field identical to getDefaultColorTheme, because that
    // function builds the same Config outside this list.
    configs.add(Config(title = context.getString(R.string.color_snow),isPremium = snowLocked,  value = ColorId.snow, priColorRes = R.color.snow, secColorRes = R.color.snow, textColorRes = R.color.snow, dateColorRes = R.color.snow , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_salt),isPremium = saltLocked,  value = ColorId.salt, priColorRes =  R.color.salt, secColorRes = R.color.salt, textColorRes = R.color.salt, dateColorRes =  R.color.salt , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_bone),isPremium = boneLocked,  value = ColorId.bone, priColorRes =  R.color.bone, secColorRes = R.color.bone, textColorRes = R.color.bone, dateColorRes =  R.color.bone , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_sage),isPremium = sageLocked,  value = ColorId.sage, priColorRes =  R.color.sage, secColorRes = R.color.sage, textColorRes = R.color.sage, dateColorRes =  R.color.sage , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_matcha),isPremium = matchaLocked,  value = ColorId.matcha, priColorRes =  R.color.matcha, secColorRes = R.color.matcha, textColorRes = R.color.matcha, dateColorRes =  R.color.matcha , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_khaki),isPremium = khakiLocked,  value = ColorId.khaki, priColorRes =  R.color.khaki, secColorRes = R.color.khaki, textColorRes = R.color.khaki, dateColorRes =  R.color.khaki , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_dark_sky),isPremium = darkSkyLocked,  value = ColorId.dark_sky, priColorRes =  R.color.dark_sky, secColorRes = R.color.dark_sky, textColorRes = R.color.dark_sky, dateColorRes =  R.color.dark_sky , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_gray),isPremium = grayLocked,  value = ColorId.gray, priColorRes =  R.color.gray, secColorRes = R.color.gray, textColorRes = R.color.gray, dateColorRes =  R.color.gray , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_mineral),isPremium = mineralLocked,  value = ColorId.mineral, priColorRes =  R.color.mineral, secColorRes = R.color.mineral, textColorRes = R.color.mineral, dateColorRes =  R.color.mineral , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_iceberg),isPremium = icebergLocked,  value = ColorId.iceberg, priColorRes =  R.color.iceberg, secColorRes = R.color.iceberg, textColorRes = R.color.iceberg, dateColorRes =  R.color.iceberg , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_shadow_blue),isPremium = shadowBlueLocked,  value = ColorId.shadow_blue, priColorRes =  R.color.shadow_blue, secColorRes = R.color.shadow_blue, textColorRes = R.color.shadow_blue, dateColorRes =  R.color.shadow_blue , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_milano_red),isPremium = milanoRedLocked,  value = ColorId.milano_red, priColorRes =  R.color.milano_red, secColorRes = R.color.milano_red, textColorRes = R.color.milano_red, dateColorRes =  R.color.milano_red , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_power_orange),isPremium = powerOrangeLocked,  value = ColorId.power_orange, priColorRes =  R.color.power_orange, secColorRes = R.color.power_orange, textColorRes = R.color.power_orange, dateColorRes =  R.color.power_orange , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_tangerine),isPremium = tangerineLocked,  value = ColorId.tangerine, priColorRes =  R.color.tangerine, secColorRes = R.color.tangerine, textColorRes = R.color.tangerine, dateColorRes =  R.color.tangerine , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_yellow_belvavio),isPremium = yellowBelvavioLocked,  value = ColorId.yellow_belvavio, priColorRes =  R.color.yellow_belvavio, secColorRes = R.color.yellow_belvavio, textColorRes = R.color.yellow_belvavio, dateColorRes =  R.color.yellow_belvavio , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_aqua_green),isPremium = aquaGreen,  value = ColorId.aqua_green, priColorRes =  R.color.aqua_green, secColorRes = R.color.aqua_green, textColorRes = R.color.aqua_green, dateColorRes =  R.color.aqua_green , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_green_belvavio),isPremium = greenBelvavio,  value = ColorId.green_belvavio, priColorRes =  R.color.green_belvavio, secColorRes = R.color.green_belvavio, textColorRes = R.color.green_belvavio, dateColorRes =  R.color.green_belvavio , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_beach_blue),isPremium = beachBlue,  value = ColorId.beach_blue, priColorRes =  R.color.beach_blue, secColorRes = R.color.beach_blue, textColorRes = R.color.beach_blue, dateColorRes =  R.color.beach_blue , shouldBreathe = true))
    // This row pairs ColorId.belvavio_blue with the R.color.blue_255 resource, not one named after
    // the colour, so renaming one will not rename the other.
    configs.add(Config(title = context.getString(R.string.color_belvavio_blue),isPremium = belvavioBlue,  value = ColorId.belvavio_blue, priColorRes =  R.color.blue_255, secColorRes = R.color.blue_255, textColorRes = R.color.blue_255, dateColorRes =  R.color.blue_255 , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_deep_purple),isPremium = deepPurple,  value = ColorId.deep_purple, priColorRes =  R.color.deep_purple, secColorRes = R.color.deep_purple, textColorRes = R.color.deep_purple, dateColorRes =  R.color.deep_purple , shouldBreathe = true))
    configs.add(Config(title = context.getString(R.string.color_berry_pink),isPremium = berryPink,  value = ColorId.berry_pink, priColorRes =  R.color.berry_pink, secColorRes = R.color.berry_pink, textColorRes = R.color.berry_pink, dateColorRes =  R.color.berry_pink , shouldBreathe = true))
    // The empty closing header follows the last colour, as in the other lists.
    configs.add(Config(NO_ID, title = "", type = TYPE_HEADER))
    return configs
}


/**
 * Returns a copy of the snow row from getColorOptions, with isPremium true and the same ColorId,
 * colour resources and shouldBreathe. Any change to that row should be made here as well.
 */
fun getDefaultColorTheme(context:Context): Config{
    return Config(title = context.getString(R.string.color_snow),isPremium = true, value = ColorId.snow, priColorRes = R.color.snow, secColorRes = R.color.snow, textColorRes = R.color.snow, dateColorRes = R.color.snow , shouldBreathe = true)
}
