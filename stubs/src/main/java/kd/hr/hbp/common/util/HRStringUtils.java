/*
 * Stand-in for the host platform's HR string helpers (null-safe comparisons and emptiness).
 */
package kd.hr.hbp.common.util;

public final class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String replaceIgnoreCase(String text, String search, String replacement) {
        return text == null ? null : text.replaceAll("(?i)" + java.util.regex.Pattern.quote(search),
                java.util.regex.Matcher.quoteReplacement(replacement));
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
