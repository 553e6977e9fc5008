/*
 * Keeps an entry grid of HR organisations in which exactly one row should be flagged defaultorg.
 * The hrorgfield picker hides organisations already in the grid and, unless the user has rights to
 * all organisations, limits choices to those permitted. Setting a row's defaultorg to true clears
 * it on every other row. Save is cancelled with an error when the grid has rows but none is
 * default. registerListener must attach this plugin to hrorgfield for the F7 callbacks to fire.
 */
package kd.tsc.tsrsc.formplugin.web.tenant;

import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class TenantBillEditListPlugin extends HRDataBaseList implements BeforeF7SelectListener,
        AfterF7SelectListener {

    /**
     * Property name compared in beforeF7Select to pick out the organisation picker.
     */
    private static final String HR_ORG = "hrorgfield";
    private static final String LINK_CONFIG = "linkconfig";

    @Override
    public void afterF7Select(final AfterF7SelectEvent afterF7SelectEvent) {
        defaultOrgCheck();
    }

    /**
     * When rows exist and none is default, flags the current row. The index is capped at the last
     * row, so current index 5 with 3 rows marks row 2.
     */
    private void defaultOrgCheck() {
        final DynamicObjectCollection orgCollection = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity");
        // 是否存在默认行
        final boolean isDefaultOrgExist = orgCollection.stream().anyMatch(entry -> entry.getBoolean("defaultorg"));
        final int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        if (!orgCollection.isEmpty() && !isDefaultOrgExist) {
            final int targetIndex = Math.min(index, orgCollection.size() - 1);
            final DynamicObject entry = orgCollection.get(targetIndex);
            entry.set("defaultorg", true);
            // The flag is set on the data object directly, not through the model, so the grid must
            // be refreshed explicitly to show it.
            this.getView().updateView("entryentity");
        }
    }

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        final OrgEdit hrOrgField = this.getView().getControl(HR_ORG);

        // Registers click handling for the setdefault item and the advcontoolbarap1 toolbar.
        this.addItemClickListeners("setdefault", "advcontoolbarap1");
        // Without these registrations beforeF7Select and afterF7Select would never be called for
        // hrorgfield.
        hrOrgField.addBeforeF7SelectListener(this);
        hrOrgField.addAfterF7SelectListener(this);
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate formOperate = (FormOperate) args.getSource();
        final String operateKey = formOperate.getOperateKey();
        if ("save".equals(operateKey)) {
            final DynamicObjectCollection orgCollection = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entryentity");
            // An empty grid may be saved; only a non-empty grid without a default row is blocked.
            if (!orgCollection.isEmpty()) {
                final boolean hasDefault = orgCollection.stream().anyMatch(entry -> entry.getBoolean(
                    "defaultorg"));
                if (!hasDefault) {
                    args.setCancel(true);
                    this.getView()
                            .showErrorNotification(
                                    ResManager.loadKDString("请设置“默认招聘管理组织”。", "TenantFormPlugin_2",
                                            "tsc-tsrsc-formplugin", new Object[0]));
                }
            }
        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        final String name = beforeF7SelectEvent.getProperty().getName();
        final DynamicObject dataEntity = this.getModel().getDataEntity(true);
        if (HR_ORG.equals(name)) {
            // 选过的字段不显示在下拉列表中
            final DynamicObjectCollection orgCollection = dataEntity.getDynamicObjectCollection("entryentity");
            // Null rows and rows with no organisation are skipped. The collected ids feed a not-in
            // filter, so an organisation already in the grid cannot be picked again, including the
            // one in the row being edited.
            final Set<Long> orgIds = orgCollection.stream().filter(entry -> entry != null && entry.get(HR_ORG)!= null)
                    .map(entry -> entry.getLong(HR_ORG + ".id")).collect(Collectors.toSet());
            final List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
            customQFilters.add(new QFilter("id", "not in", orgIds));

            // 过滤有权限的组织
            final String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
            final String entityNum = "tsrsc_partnertenant";
            // Asks which organisations the current user may use for tsrsc_partnertenant under the
            // app id the form was opened with.
            final HasPermOrgResult hasPermOrgResult = PermissionServiceHelper
                    .getAllPermOrgs(RequestContext.get().getCurrUserId(), checkRightAppId, entityNum,
                            "47150e89000000ac");
            // With rights to all organisations no filter is added; otherwise the picker is limited
            // to the permitted ids.
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                customQFilters.add(new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs()));
            }
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String fieldKey = e.getProperty().getName();
        if ("defaultorg".equals(fieldKey)) {

            // Only the first change is read; its row index marks the row to keep as default.
            ChangeData changeData = e.getChangeSet()[0];
            int currentRow = changeData.getRowIndex();
            Object newValue = changeData.getNewValue();
            // 如果当前设置为TRUE 则其他所有行置FALSE
            if (Boolean.TRUE.equals(newValue)) {
                DynamicObjectCollection entryRows = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                for (int i = 0; i< entryRows.size();i++) {
                    if (i != currentRow) {
                        this.getModel().setValue("defaultorg", false, i);
                    }
                }
            }
        }
    }
}
