/*
 * Stand-in for the host platform's HR date helpers.
 */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.stub.Values;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    /** The latest date the platform stores, 2999-12-31. */
    public static Date getSysMaxDate() {
        return Values.toDate("2999-12-31");
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Whether the first moment is after the second. */
    public static boolean dayAfter(Date first, Date second) {
        return first.after(second);
    }
}
