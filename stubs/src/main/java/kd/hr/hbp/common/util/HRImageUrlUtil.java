/*
 * Stand-in for the host platform's HR image helper: a stored image path as a full url of the
 * image server (here a fixed local server name).
 */
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        if (path == null || path.startsWith("http")) {
            return path;
        }
        return "http://image.server/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
