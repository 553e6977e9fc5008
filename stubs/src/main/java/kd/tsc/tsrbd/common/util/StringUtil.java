/*
 * Stand-in for the sister base-data module's string helpers.
 */
package kd.tsc.tsrbd.common.util;

import java.util.Arrays;
import java.util.Objects;

public final class StringUtil {
    private StringUtil() {
    }

    /** Whether the text equals one of the candidates. */
    public static boolean anyMatchStr(String text, String... candidates) {
        return candidates != null && Arrays.stream(candidates).anyMatch(candidate -> Objects.equals(text, candidate));
    }

    public static boolean noneMatchStr(String text, String... candidates) {
        return !anyMatchStr(text, candidates);
    }

    /** The parts joined in order; null parts add nothing. */
    public static String appendStr(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
