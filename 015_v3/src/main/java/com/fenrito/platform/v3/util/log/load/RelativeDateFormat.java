/*
 * Expresses the gap between two times as a coarse Chinese phrase such as minutes, hours or months,
 * with an optional "ago" suffix. Every overload ends in the three-argument format, which uses
 * "now" as the end time when none is given. Months are counted as 30 days and years as 360 days,
 * and every count is floored to at least 1.
 */
package com.fenrito.platform.v3.util.log.load;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：相对时间格式化<br>
 * 类名：RelativeDateFormat
 */
public class RelativeDateFormat {
    private static final long ONE_MINUTE = 60000l;
    private static final long ONE_HOUR = 3600000l;
    private static final long ONE_DAY = 86400000l;
    private static final long ONE_WEEK = 604800000l;

    private static final String ONE_SECOND_INFO = "秒";
    private static final String ONE_MINUTE_INFO = "分钟";
    private static final String ONE_HOUR_INFO = "小时";
    private static final String ONE_DAY_INFO = "天";
    private static final String ONE_MONTH_INFO = "月";
    private static final String ONE_YEAR_INFO = "年";

    private static final String AGO = "前";

    public static void main(String[] args) throws ParseException {

        // A manual check that parses a fixed time and prints its relative form against the current
        // time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
        Date date = format.parse("2014-03-04 10:10:10");

        System.out.println(RelativeDateFormat.format(date));

    }

    public static String format(Date date) {
        return format(date, new Date());
    }

    public static String format(Date date, boolean showAgo) {

        return format(date, new Date(), showAgo);
    }

    public static String format(Date begin, Date end) {
        return format(begin, end, true);
    }

    public static String format(Date begin, Date end, boolean showAgo) {
        long delta = end.getTime() - begin.getTime();
        String res = "";
        // Bands by elapsed milliseconds: under 1 minute seconds, under 45 minutes minutes, under
        // 24 hours hours, under 48 hours "yesterday", under 30 days days, under 48 weeks months,
        // otherwise years. For example, 90 minutes gives 1 hour plus "前".
        if (delta < ONE_MINUTE) {
            long seconds = toSeconds(delta);
            // A zero or negative delta, such as a begin time later than end, is shown as 1 second.
            res = (seconds <= 0 ? 1 : seconds) + ONE_SECOND_INFO;
        } else if (delta < 45 * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            res = (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_INFO;
        } else if (delta < 24 * ONE_HOUR) {
            long hours = toHours(delta);
            res = (hours <= 0 ? 1 : hours) + ONE_HOUR_INFO;
        } else if (delta < 48 * ONE_HOUR) {
            if (showAgo) {
                res = "昨天";
            } else {
                res = "1" + ONE_DAY_INFO;
            }
        } else if (delta < 30 * ONE_DAY) {
            long days = toDays(delta);
            res = (days <= 0 ? 1 : days) + ONE_DAY_INFO;
        } else if (delta < 12 * 4 * ONE_WEEK) {
            long months = toMonths(delta);
            res = (months <= 0 ? 1 : months) + ONE_MONTH_INFO;
        } else {
            // Between 336 and 360 days toYears is 0 and is raised to 1. For 400 days the chain
            // gives 13 months and then 1 year.
            long years = toYears(delta);
            res = (years <= 0 ? 1 : years) + ONE_YEAR_INFO;
        }
        return res + (showAgo && !res.equals("昨天") ? AGO : "");
    }

    /**
     * Integer division truncates at every step, so each unit counts only complete units.
     */
    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12L;
    }
}
