/*
 * Serves offer applications (tsrsc_offer) through CommonDomain and adds two operations. One finds
 * an application file's offer marked latest. The other opens a new bill after a successful
 * operation. openNewBill is shared with OfferNoticeApplicationServiceImpl, which passes its own
 * form id.
 */
package kd.tsc.tsrsc.business.application.service;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 录用申请单应用服务（tsrsc_offer）
 */
public class OfferApplicationServiceImpl extends CommonDomain implements IOfferApplicationService {
    public OfferApplicationServiceImpl() {
        super("tsrsc_offer");
    }

    @Override
    public DynamicObject queryRecentTempDy(long appFileId) {
        // Selects the offer whose islatest is "1" for this application file, loading only the id,
        // bill number, expiry, template and letter content.
        return loadOne("id,billno,invaliddate,offertemplate,offerlettercontent_tag",
                new QFilter[]{new QFilter("appfile", "=", appFileId), new QFilter("islatest", "=", "1")});
    }

    @Override
    public void openHirePage(AbstractFormPlugin plugin, String operateKey, AfterDoOperationEventArgs args) {
        // The bill opened is always a new tsrsc_offer.
        openNewBill("tsrsc_offer", plugin, args);
    }

    /**
     * 新标签页新增单据，appFileId 取操作成功的应聘档案
     */
    static void openNewBill(String formId, AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        List<Object> pkIds = args.getOperationResult().getSuccessPkIds();
        // With no successful primary key there is no application file to attach the bill to, so
        // nothing is opened.
        if (pkIds.isEmpty()) {
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Only the first successful key is used, converted through its string form; for example, a
        // key of 1001 opens one bill with appFileId 1001 even if more rows succeeded.
        parameter.setCustomParam("appFileId", Long.valueOf(pkIds.get(0).toString()));
        plugin.getView().showForm(parameter);
    }
}
