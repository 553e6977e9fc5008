/*
 * Restricts two F7 base-data pickers, "appfile" and "applposition", to records in orgs the current
 * user may access. registerListener attaches this plugin to both controls, so beforeF7Select runs
 * each time either lookup opens. It asks the permission service for the user's permitted orgs on
 * the matching entity. It adds an org filter unless the user holds permission for all orgs.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.common.util.Lists;
import kd.tsc.tsrbd.common.util.StringUtil;
import kd.tsc.tsrsc.common.constants.induction.InductionConstants;

/**
 * 应聘经理变更
 */
public final class ModifyMangerEditPlugin extends HRDataBaseEdit
    implements BeforeF7SelectListener,InductionConstants,HRBaseConstants {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit appFileEdit = this.getControl("appfile");
        appFileEdit.addBeforeF7SelectListener(this);
        BasedataEdit positionEdit = this.getControl("applposition");
        positionEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent args) {
        BasedataEdit source = (BasedataEdit) args.getSource();
        String key = source.getKey();
        // The listener is shared by both controls, so the key decides whether a filter applies at
        // all.
        if(StringUtil.anyMatchStr(key,new String[] {"appfile","applposition"})){
            String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
            // "appfile" checks rights on tsrsc_appfilesocial; the only other key, "applposition",
            // checks tsrsc_jobposition.
            String entityNum = "appfile".equals(key)? "tsrsc_appfilesocial" : "tsrsc_jobposition";
            HasPermOrgResult hasPermOrgResult =
                PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), checkRightAppId, entityNum, "47150e89000000ac");
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                List<Long> hasPermOrgIds = hasPermOrgResult.getHasPermOrgs();
                // An empty permitted list is replaced with a single 0L, so the "in" filter is
                // built on one value rather than an empty list.
                args.getCustomQFilters().add(new QFilter("org", "in", HRCollUtil.isEmpty(hasPermOrgIds)
                    ? Lists.newArrayList(0L) : hasPermOrgIds));
            }
        }
    }

}
