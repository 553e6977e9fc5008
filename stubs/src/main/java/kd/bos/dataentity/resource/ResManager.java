/*
 * Stand-in for the host platform's resource manager: returns the text it is given, filling
 * {0}-style and %s placeholders from its arguments.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String filled = text.contains("%s") ? String.format(text, args) : text;
        return filled.contains("{0") ? new MessageFormat(filled.replace("'", "''")).format(args) : filled;
    }
}
