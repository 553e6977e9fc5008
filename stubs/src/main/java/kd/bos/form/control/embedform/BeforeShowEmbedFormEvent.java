/*
 * Stand-in for the host platform's event before an embedded form shows: its show parameter, which
 * a plug-in may still change.
 */
package kd.bos.form.control.embedform;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeShowEmbedFormEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final FormShowParameter showParameter;
    private boolean cancel;

    public BeforeShowEmbedFormEvent(Object source, FormShowParameter showParameter) {
        super(source);
        this.showParameter = showParameter;
    }

    public FormShowParameter getShowParameter() {
        return showParameter;
    }

    /** The stand-in's own: a cancelled embedded form is not shown. */
    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
