/*
 * Fills a header card for an application record shown inside a parent form. Before binding, it
 * copies the parent record's id and candidate id into its own model. It then loads the candidate's
 * phone and personal email into two labels, using "-" when either is missing. After binding, it
 * loads the candidate to set the avatar and to show labels for fields the candidate lacks. Both
 * phases read from the parent's model, and both return early when there is no parent view.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrsc.business.application.service.ICandidateApplicationService;
import kd.tsc.tsrsc.business.domain.resume.service.ICancontactInfoDomainService;

public final class AppfileHeadInfoEditPlugin extends HRDataBaseEdit {

    /**
     * candidate ServiceHelper
     */
    private final ICandidateApplicationService candidateServiceHelper = ICandidateApplicationService.getInstance();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Without a parent view nothing is filled, and the labels keep their design-time text.
        if (this.getView().getParentViewNoPlugin() == null)
            return;
        /**
         * 页面来源
         */
        IDataModel parentModel = getView().getParentViewNoPlugin().getModel();
        /**
         * 主键id
         */
        Long id = parentModel.getDataEntity().getLong("id");
        // getLong returns a primitive that is boxed here, so only the zero test can skip this
        // step. A zero id leaves appfile and candidate unset, while the contact lookup below still
        // runs.
        if(id != null && id != 0) {
            getModel().setValue("appfile", id);
            getModel().setValue("candidate", Long.valueOf(parentModel.getDataEntity().getLong("candidate.id")));
        }

        QFilter filter = new QFilter("candidate.id", "=", parentModel.getDataEntity().getLong("candidate.id"));
        ICancontactInfoDomainService cancontactInfoDomainService = ICandidateApplicationService.getInstance().getCancontactInfoDomainService();
        // Only phone and peremail are loaded, and only the first matching row is used if several
        // exist.
        DynamicObject[] canContactInfo = cancontactInfoDomainService.load("phone,peremail", new QFilter[] { filter });
        Label phoneLabel = this.getControl("labelap");
        Label eMailLabel = this.getControl("labelap1");
        if(canContactInfo.length > 0) {
            phoneLabel.setText(HRStringUtils.isNotEmpty(canContactInfo[0].getString("phone")) ? canContactInfo[0].getString("phone") : "-");
            eMailLabel.setText(HRStringUtils.isNotEmpty(canContactInfo[0].getString("peremail")) ? canContactInfo[0].getString("peremail") : "-");
        } else {
            phoneLabel.setText("-");
            eMailLabel.setText("-");
        }
        // Clears the changed flag so the values filled in here are not treated as user edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (this.getView().getParentViewNoPlugin() == null)
            return;
        Long candidateId = getView().getParentViewNoPlugin().getModel().getDataEntity().getLong("candidate.id");
        DynamicObject candidate = candidateServiceHelper
                .load(candidateId);
        if (candidate != null) {
            String pic = candidate.getString("headsculpture");
            // Default avatar used when the candidate has no headsculpture value.
            String imageFullUrl = "/images/pc/emotion/default_person_82_82.png";
            if(HRStringUtils.isNotEmpty(pic)) {
                //获取头像地址
                imageFullUrl = HRImageUrlUtil.getImageFullUrl(pic);
            }
            Image avatarImage = this.getView().getControl("headsculpture");
            avatarImage.setUrl(imageFullUrl);

            // Each call shows its label only when the matching candidate field is null or blank.
            // For example, labelap2 appears for a candidate with no gender, and labelap23 appears
            // when major is empty.
            getView().setVisible(candidate.get("gender")==null, new String[] {"labelap2"});
            getView().setVisible(candidate.get("graduateschool")==null, new String[] {"labelap22"});
            getView().setVisible(HRStringUtils.isEmpty(candidate.getString("major")), new String[] {"labelap23"});
            getView().setVisible(candidate.get("education")==null, new String[] {"labelap24"});
            getView().setVisible(HRStringUtils.isEmpty(candidate.getString("unitname")), new String[] {"labelap25"});
            getView().setVisible(HRStringUtils.isEmpty(candidate.getString("position")), new String[] {"labelap26"});
            getView().setVisible(HRStringUtils.isEmpty(candidate.getString("location")),new String[] {"labelap28"});
        }
    }
}
