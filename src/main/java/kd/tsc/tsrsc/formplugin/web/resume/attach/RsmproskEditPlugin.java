/*
 * Reuses CandidateAttCommonEditPlugin unchanged; its beforeBindData only delegates to the parent.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import java.util.EventObject;

public final class RsmproskEditPlugin extends CandidateAttCommonEditPlugin {

    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
    }
}
