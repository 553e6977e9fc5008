/*
 * Stand-in for the host platform's progress bar tick: a listener may set the progress to show.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class ProgressEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private Integer progress;

    public ProgressEvent(Object source) {
        super(source);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Integer getProgress() {
        return progress;
    }
}
