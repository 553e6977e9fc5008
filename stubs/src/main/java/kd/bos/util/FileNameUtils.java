/*
 * Stand-in for the host platform's file name helper: the storage path of an attachment.
 */
package kd.bos.util;

public final class FileNameUtils {
    private FileNameUtils() {
    }

    public static String getAttachmentFileName(String tenantId, String accountId, Object uid, String name) {
        return "/" + tenantId + "/" + accountId + "/attachments/" + uid + "/" + name;
    }
}
