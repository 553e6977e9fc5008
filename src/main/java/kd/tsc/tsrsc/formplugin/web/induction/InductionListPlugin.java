/*
 * List plugin for onboarding applications that sorts rows newest first and replaces the default
 * hyperlink behaviour. Clicking a link reloads the focused row's id and applicant file. It then
 * opens the record read-only in a new main tab titled with the applicant file name, or shows an
 * error if the row no longer exists.
 */
package kd.tsc.tsrsc.formplugin.web.induction;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbd.common.util.CommonBusniessUtil;
import kd.tsc.tsrsc.business.domain.induction.service.IinductionDomainService;
import kd.tsc.tsrsc.common.constants.induction.InductionConstants;

/*
 * 入职申请：列表插件
 */
public final class InductionListPlugin extends HRDataBaseList implements InductionConstants {

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // Sets the ordering after the base filter runs, so the newest created rows come first.
        evt.setOrderBy("createtime desc");
    }

    /**
     * 超链接单击事件，弹出入职协同申请单详情页
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        Long focusRowPkId = (Long)getFocusRowPkId();
        // Cancels the platform's default link handling so that only the form opened below appears.
        args.setCancel(true);
        DynamicObject inductionDyObj = IinductionDomainService.getInstance().queryOne("id,appfile",
            new QFilter[] {new QFilter("id", "=", focusRowPkId)});

        // A null result is treated as a row deleted since the list was loaded, and the user is
        // told to refresh instead of opening an empty form.
        if (null == inductionDyObj) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "InductionListPlugin_0",
                "tsc-tsrsc-formplugin", new Object[0]));
            return;
        }
        BillShowParameter billShowParamater = new BillShowParameter();
        billShowParamater.setCaption(ResManager.loadKDString("入职协同申请单-{0}", "InductionListPlugin_1",
            "tsc-tsrsc-formplugin", inductionDyObj.getString("appfile.name")));
        billShowParamater.setPkId(focusRowPkId);
        CommonBusniessUtil.commShowForm("tsrsc_induction", this, OperationStatus.VIEW, ShowType.MainNewTabPage,
            billShowParamater);
    }

}
