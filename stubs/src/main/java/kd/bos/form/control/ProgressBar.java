/*
 * Stand-in for the host platform's progress bar. While it runs, the client ticks it about once a
 * second and each tick reaches its progress listeners; here the runner's "tick" step does that.
 */
package kd.bos.form.control;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.mvc.form.FormView;

public class ProgressBar extends Control {
    public void addProgressListener(ProgresssListener listener) {
        view().listen("progress", getKey(), listener);
    }

    public void start() {
        view().print("progress " + getKey() + " started");
    }

    public void stop() {
        view().print("progress " + getKey() + " stopped");
    }

    /** The stand-in's own: one tick of the client; prints the progress a listener sets. */
    public void tick() {
        ProgressEvent event = new ProgressEvent(this);
        for (ProgresssListener listener : view().<ProgresssListener>listeners("progress", getKey())) {
            listener.onProgress(event);
        }
        if (event.getProgress() != null) {
            view().print("progress " + getKey() + ": " + event.getProgress());
        }
    }

    private FormView view() {
        return (FormView) getView();
    }
}
