/*
 * Stand-in for the host platform's encryption helper: a reversible encoding (Base64 of UTF-8).
 */
package kd.bos.openapi.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class EncryptUtil {
    private EncryptUtil() {
    }

    public static String encode(String text) {
        return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) {
        return encoded == null ? null : new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
