/*
 * Narrows the organization lookups on a partner tenant form so the HR organization field and the
 * joined system organization field cannot pick the same organization, and so both offer only
 * organizations the current user may administer. registerListener attaches this plugin to both org
 * fields. beforeF7Select hands off to handleOrgFilter, which appends conditions to the lookup's
 * custom filter list.
 */
package kd.tsc.tsrsc.formplugin.web.partnertenant;

import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;

public final class PartnerTenantEditPlugin extends HRDataBaseList implements BeforeF7SelectListener {

	private static final String HR_ORG = "hrorgfield";
	private static final String SYS_ORG = "joinsysorg";
	
	@Override
	public void registerListener(EventObject e) {
        super.registerListener(e);
        OrgEdit hrOrgField = this.getView().getControl(HR_ORG);
        OrgEdit sysOrgField = this.getView().getControl(SYS_ORG);
		hrOrgField.addBeforeF7SelectListener(this);
		sysOrgField.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String fieldName = beforeF7SelectEvent.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
		// Each field excludes the value of its counterpart. For example, opening hrorgfield while
		// joinsysorg holds organization 100 hides id 100; if the counterpart is empty, only the
		// permission filter is added.
		switch (fieldName) {
			case HR_ORG:
				handleOrgFilter(dataEntity, beforeF7SelectEvent, SYS_ORG);
				break;
			case SYS_ORG:
				handleOrgFilter(dataEntity, beforeF7SelectEvent, HR_ORG);
				break;
			default:
				break;
		}
	}

	/**
	 * otherOrgField names the counterpart field whose current value, when it holds one, is excluded.
	 */
	private void handleOrgFilter(DynamicObject dataEntity, BeforeF7SelectEvent beforeF7SelectEvent, String otherOrgField) {
		List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
		
		DynamicObject org = dataEntity.getDynamicObject(otherOrgField);
		if (org != null) {
			QFilter orgFilter = new QFilter("id", "!=", org.getLong("id"));
			customQFilters.add(orgFilter);
		}

		// 添加组织权限过滤
		AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgs(RequestContext.get().getCurrUserId(),"tsirm",
				"tsrsc_partnertenant","47150e89000000ac", "adminorg",null);

		// The exclusion filter, if any, is kept. An id whitelist of permitted organizations is added
		// only when the user lacks all-org permission.
		if (!authorizedOrgResult.isHasAllOrgPerm()) {
			customQFilters.add(new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs()));
		}
	}

}
