/*
 * Stand-in for the host platform's URL service: the address the platform is served from.
 */
package kd.bos.url;

public final class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return "http://localhost/ierp";
    }

    public static String getImageFullUrl(String path) {
        return getDomainContextUrl() + path;
    }
}
