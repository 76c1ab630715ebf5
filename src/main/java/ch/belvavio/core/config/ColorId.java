/*
 * Marks int methods, parameters, fields and locals as holding color identifiers, and supplies the
 * valid values as the annotation's implicitly public static final constants; CLASS retention keeps
 * the marker in class files but not at runtime.
 */
package ch.belvavio.core.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Color span:
 * 2000 - 2999
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface ColorId {
    int salt=2001;
    int bone=2002;
    int sage=2003;
    int matcha=2004;
    int khaki=2005;
    int dark_sky=2006;

    int gray=2007;
    int mineral=2008;
    int iceberg=2009;
    int shadow_blue=2010;
    int milano_red=2011;
    int power_orange=2012;
    int tangerine=2013;
    int yellow_belvavio=2014;
    // Values 2001 to 2020 form one unbroken run; this line and the next are listed out of numeric
    // order, so go by the numbers.
    int green_belvavio=2016;
    int aqua_green=2015;
    int beach_blue=2017;
    int belvavio_blue=2018;
    int deep_purple=2019;
    int berry_pink=2020;

    // Sits apart from the 2001 to 2020 run but still inside the span.
    int snow=2051;
}
