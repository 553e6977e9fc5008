/*
 * Stand-in for the host platform's factory of file storage services.
 */
package kd.bos.fileservice;

public final class FileServiceFactory {
    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return new FileService();
    }
}
