/*
 * Stand-in for the host platform's listener called before a form embedded in a container shows.
 */
package kd.bos.form.control.embedform;

public interface EmbedFormListener {
    void beforeShowEmbedForm(BeforeShowEmbedFormEvent event);
}
