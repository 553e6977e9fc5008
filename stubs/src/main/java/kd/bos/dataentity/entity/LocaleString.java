/*
 * Stand-in for the host platform's multi-language text: texts by language.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    /** The text in the current language (the first one given here). */
    public String getLocaleValue() {
        return isEmpty() ? null : values().iterator().next();
    }

    public LocaleString() {
    }

    /** A text in the current language. */
    public LocaleString(String text) {
        put("zh_CN", text);
    }
}
