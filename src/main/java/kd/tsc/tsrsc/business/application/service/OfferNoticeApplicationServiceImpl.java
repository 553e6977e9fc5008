/*
 * Serves offer notices (tsrsc_offernotice) through CommonDomain and handles the candidate's side
 * of an offer. offerAccept writes the reply onto the offer that produced the notice. openHirePage
 * reuses OfferApplicationServiceImpl.openNewBill with this form. handleOpenAnswerNotice opens the
 * reply dialog and routes its closing back to the calling plugin.
 */
package kd.tsc.tsrsc.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 录用通知单应用服务（tsrsc_offernotice）
 */
public class OfferNoticeApplicationServiceImpl extends CommonDomain implements IOfferNoticeApplicationService {
    public OfferNoticeApplicationServiceImpl() {
        super("tsrsc_offernotice");
    }

    @Override
    public void offerAccept(DynamicObject offerNotice, int accepted) {
        IOfferApplicationService offerService = IOfferApplicationService.getInstance();
        // The notice's offerbill value is the primary key of the offer to update.
        DynamicObject offer = offerService.load(offerNotice.getLong("offerbill"));
        // If that offer no longer loads, the reply is dropped without an error.
        if (offer != null) {
            // Only 1 counts as accepted; 0 and every other value store false.
            offer.set("isaccept", accepted == 1);
            offerService.save(offer);
        }
    }

    @Override
    public void openHirePage(AbstractFormPlugin plugin, String operateKey, AfterDoOperationEventArgs args) {
        OfferApplicationServiceImpl.openNewBill("tsrsc_offernotice", plugin, args);
    }

    @Override
    public void handleOpenAnswerNotice(AbstractFormPlugin plugin, long appfileId, long offerNoticeId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsrsc_offerreply");
        // The reply page opens as a modal dialog and receives the application file and notice ids
        // as custom parameters.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("appfileId", appfileId);
        parameter.setCustomParam("noticeId", offerNoticeId);
        // The callback id equals the form id, so the plugin's close handler can tell this dialog's
        // closing apart from others.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "tsrsc_offerreply"));
        plugin.getView().showForm(parameter);
    }
}
