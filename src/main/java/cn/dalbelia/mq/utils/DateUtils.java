/*
 * Static date helpers. One renders a Date as second-precision text that can be compared with
 * database values, and the other shifts the current moment back by whole days.
 */
package cn.dalbelia.mq.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private DateUtils() {
        throw new UnsupportedOperationException();
    }

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 格式化为数据库可比较的时间字符串
     */
    public static String formatDate(Date date) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. For
        // example, 3 Feb 2001 at 9am gives "2001-02-03 09:00:00".
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    /**
     * 获取今天之前n天的时间
     */
    public static Date getNDayBeforeToday(int n) {
        Calendar calendar = Calendar.getInstance();
        // The time of day is kept, so n=30 gives this exact moment 30 calendar days ago, and a
        // negative n moves forward.
        calendar.add(Calendar.DAY_OF_MONTH, -n);
        return calendar.getTime();
    }

}
