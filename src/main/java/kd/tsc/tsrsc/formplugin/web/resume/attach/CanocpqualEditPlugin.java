/*
 * Edit form plugin for a candidate's professional certification record; binding is left to the
 * shared parent.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import java.util.EventObject;

/**
 * 职业认证
 */
public final class CanocpqualEditPlugin extends CandidateAttCommonEditPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

}
