/*
 * Stand-in for the host platform's listener of an attachment panel's uploads: told when a file has
 * been uploaded (under both names the host uses) and when one has been removed.
 */
package kd.bos.form.control.events;

public interface UploadListener {
    default void upload(UploadEvent evt) {
    }

    default void afterUpload(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
