/*
 * Formats the current moment as a four-digit year, two-digit month and day joined by hyphens, in
 * the default time zone. A new SimpleDateFormat is built per call because that class is not
 * thread-safe.
 */
package com.garlelio.plug.internal.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatToday() {
        Date date = new Date();
        // 创建 SimpleDateFormat 对象，并指定日期格式为 "yyyy-MM-dd"
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // 使用格式化器将日期转换为字符串
        return sdf.format(date);
    }

}
