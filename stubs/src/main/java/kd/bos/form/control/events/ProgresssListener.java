/*
 * Stand-in for the host platform's progress bar listener (the host spells it with three s).
 */
package kd.bos.form.control.events;

public interface ProgresssListener {
    void onProgress(ProgressEvent event);
}
