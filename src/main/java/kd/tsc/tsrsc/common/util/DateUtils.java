/*
 * Widens a day to its bounds in the JVM default time zone: the argument becomes a LocalDate, then
 * midnight or LocalTime.MAX of that day, then a Date again. A Date keeps only milliseconds, which
 * is why the end reads .999.
 */
package kd.tsc.tsrsc.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateUtils {
    private DateUtils() {
    }

    /**
     * 当天开始时间
     *
     * @param date 日期（LocalDate 或 Date）
     * @return 当天 00:00:00
     */
    public static Date toStartOfDay(Object date) {
        return toDate(toLocalDate(date).atStartOfDay());
    }

    /**
     * 当天结束时间
     *
     * @param date 日期（LocalDate 或 Date）
     * @return 当天 23:59:59.999
     */
    public static Date toEndOfDay(Object date) {
        return toDate(toLocalDate(date).atTime(LocalTime.MAX));
    }

    private static LocalDate toLocalDate(Object date) {
        if (date instanceof LocalDate) {
            return (LocalDate) date;
        }
        // Anything other than LocalDate is cast to Date, so another type throws ClassCastException
        // and null throws NullPointerException at getTime.
        return Instant.ofEpochMilli(((Date) date).getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
