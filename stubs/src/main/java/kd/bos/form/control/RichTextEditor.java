/*
 * Stand-in for the host platform's rich text editor: it keeps the text shown in it (set by code or
 * inserted through the client proxy); the text set is printed.
 */
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

public class RichTextEditor extends Control {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        ((FormView) getView()).print("text " + getKey() + ": " + text);
    }

    /** The stand-in's own: the client inserts text at the caret, here the end. */
    public void insertText(String inserted) {
        this.text = (text == null ? "" : text) + inserted;
    }
}
