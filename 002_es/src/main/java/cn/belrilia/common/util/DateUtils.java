/*
 * Thin static wrappers over hutool's DateUtil for formatting, parsing, and day or year bounds; the
 * year bounds start from a date built by yearDate.
 */
package cn.belrilia.common.util;

import cn.hutool.core.date.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具，交由 hutool 的 DateUtil 处理
 */
public class DateUtils {

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(Date date) {
        return DateUtil.formatDateTime(date);
    }

    /**
     * Elasticsearch 返回的 UTC 时间串（如 2025-11-01T08:00:00.000Z）转为日期
     */
    public static Date utcToLocal(String utcTime) {
        return DateUtil.parseUTC(utcTime);
    }

    public static Date getYearFirstTime(Integer year) {
        // For 2024 this gives 2024-01-01 00:00:00.000 in the default time zone.
        return DateUtil.beginOfYear(yearDate(year));
    }

    public static Date getYearLastTime(Integer year) {
        // For 2024 this gives the last millisecond of 2024-12-31.
        return DateUtil.endOfYear(yearDate(year));
    }

    public static Date getStartTime(Date date) {
        return DateUtil.beginOfDay(date);
    }

    public static Date getEndTime(Date date) {
        return DateUtil.endOfDay(date);
    }

    /**
     * yyyy-MM-dd HH:mm:ss 等常见格式
     */
    public static Date parseDate(String date) {
        return DateUtil.parse(date);
    }

    private static Date yearDate(Integer year) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so the result is midnight on January 1 of that year
        // rather than today's month, day and time; a null year fails on unboxing.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        return calendar.getTime();
    }
}
