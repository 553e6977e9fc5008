package kd.tsc.tsrsc.common.util;

import java.security.SecureRandom;

/**
 * 录用通知校验码
 * A random code of letters and digits, the password of the offer letter PDF.
 */
public final class OfferVerifyCodeUtils {
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private final SecureRandom random = new SecureRandom();

    private OfferVerifyCodeUtils() {
    }

    public static OfferVerifyCodeUtils init() {
        return new OfferVerifyCodeUtils();
    }

    public String generateVerifyCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return code.toString();
    }
}
