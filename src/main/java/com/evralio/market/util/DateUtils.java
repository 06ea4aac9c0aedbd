/*
 * Date parsing with a new SimpleDateFormat on each call.
 */
package com.evralio.market.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 按格式解析时间，无法解析时返回null
     */
    public static Date parse(String pattern, String value) {
        try {
            // parse(String) reads from the start, so text after a matching date is ignored rather
            // than rejected.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
