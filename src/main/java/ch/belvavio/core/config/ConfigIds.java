/*
 * Marks int methods, parameters, fields and locals as configuration setting identifiers and
 * defines those identifiers as constants; CLASS retention keeps the marker in class files only.
 */
package ch.belvavio.core.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface ConfigIds {
    int SCREEN_TIME=100;
    int TIME_FORMAT=200;
    int DISTANCE=300;
    int DIGIT_ANIMATION =600;
    int SHOW_TAP=400;
    int WEATHER=500;
    // Weather sub-settings take 501 to 503 under WEATHER's 500, just as ICONS_TOP and ICONS_BOTTOM
    // follow NOTIFICATIONS at 1000.
    int WEATHER_LOCATION=501;
    int WEATHER_PROVIDER=502;
    int WEATHER_UNIT=503;
    int MORE_DIAL=700;
    int BUY=800;
    int COMPLICATION=900;
    int NOTIFICATIONS=1000;
    int ICONS_TOP=1001;
    int ICONS_BOTTOM=1002;

    int TIME_ORIENTATION=1100;
    int DATE_FORMAT=1200;

    int COLOR=2000;
    int DATE_DISPLAY =2200;
    int DAY_DISPLAY=2300;
    int AMBIENT_MODE =2400;

    int PROMOTION=3000;
}
