/*
 * Edit form plugin for a candidate's foreign-language record; all binding is handled by the shared
 * parent.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import java.util.EventObject;

/**
 * 外语能力
 */
public final class CanlgabilityEditPlugin extends CandidateAttCommonEditPlugin {

    @Override
    public void beforeBindData(EventObject e)
    {
        super.beforeBindData(e);
    }

}
