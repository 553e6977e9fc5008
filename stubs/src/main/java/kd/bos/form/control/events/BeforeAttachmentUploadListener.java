/*
 * Stand-in for the host platform's listener told when an upload to an attachment panel starts.
 */
package kd.bos.form.control.events;

public interface BeforeAttachmentUploadListener {
    void beforeAttachmentUpload(BeforeAttachmentUploadEvent evt);
}
