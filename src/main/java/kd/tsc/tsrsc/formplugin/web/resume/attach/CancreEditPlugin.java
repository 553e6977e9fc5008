/*
 * Keeps a certificate's issue and expiry dates consistent in the editor, on top of the candidate
 * prefill and save handling inherited from CandidateAttCommonEditPlugin. Each date bounds the
 * other's picker: the expiry date cannot fall before the issue date, and the issue date cannot
 * fall after the expiry date. afterBindData sets both bounds for the loaded record, and
 * propertyChanged moves them when either date changes. Ticking the no-fixed-term flag clears the
 * expiry date.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.DateEdit;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 证书编辑表插件
 */
public final class CancreEditPlugin extends CandidateAttCommonEditPlugin {

    /**
     * 无固定期限--是否
     */
    private static final String PROPERTY_ISNOFIXEDTERM = "isnofixedterm";

    private static final String PROPERTY_EXPIRATIONDATE = "expirationdate";

    private static final String PROPERTY_ISSUEDATE = "issuedate";


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if (HRStringUtils.equalsIgnoreCase(PROPERTY_ISNOFIXEDTERM, name)) {
            // Only the ticked case acts; unticking leaves the expiry date empty for the user to
            // fill in.
            boolean isNoFixedTerm = getModel().getDataEntity().getBoolean(PROPERTY_ISNOFIXEDTERM);
            if (isNoFixedTerm) {
                // 如果为无固定期限，则清空到期日期字段
                getModel().setValue(PROPERTY_EXPIRATIONDATE, null);
            }
        }

        //若起始日期变更,设置截止日期最小值
        if (HRStringUtils.equalsIgnoreCase(PROPERTY_ISSUEDATE, name)) {

            DateEdit date = getControl(PROPERTY_EXPIRATIONDATE);
            // With no issue date, the floor falls back to 1 Jan 1900 at midnight in the server's
            // default zone, which releases any earlier bound. For example, an issue date of
            // 2020-03-01 stops the expiry picker at that day.
            if (getModel().getDataEntity().getDate(PROPERTY_ISSUEDATE) == null) {
                LocalDate localDate = LocalDate.of(1900, 1, 1);
                Date date1900 = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
                date.setMinDate(date1900);
            } else {
                date.setMinDate(getModel().getDataEntity().getDate(PROPERTY_ISSUEDATE));
            }

        }

        //若截止日期变更,设置起始日期最大值
        if (HRStringUtils.equalsIgnoreCase(PROPERTY_EXPIRATIONDATE, name)) {

            DateEdit date = getControl(PROPERTY_ISSUEDATE);

            // With no expiry date, the issue picker's ceiling is reset to the system maximum date
            // from HRDateTimeUtils.
            if (getModel().getDataEntity().getDate(PROPERTY_EXPIRATIONDATE) == null) {
                date.setMaxDate(HRDateTimeUtils.getSysMaxDate());
            } else {
                date.setMaxDate(getModel().getDataEntity().getDate(PROPERTY_EXPIRATIONDATE));
            }

        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Applies the same bounds as propertyChanged, once after binding, so the loaded dates
        // already limit each other before the user changes anything.
        DateEdit date = getControl(PROPERTY_EXPIRATIONDATE);
        if (getModel().getDataEntity().getDate(PROPERTY_ISSUEDATE) == null) {
            LocalDate localDate = LocalDate.of(1900, 1, 1);
            Date date1900 = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
            date.setMinDate(date1900);
        } else {
            date.setMinDate(getModel().getDataEntity().getDate(PROPERTY_ISSUEDATE));
        }

        DateEdit issueDate = getControl(PROPERTY_ISSUEDATE);
        if (getModel().getDataEntity().getDate(PROPERTY_EXPIRATIONDATE) == null) {
            issueDate.setMaxDate(HRDateTimeUtils.getSysMaxDate());
        } else {
            issueDate.setMaxDate(getModel().getDataEntity().getDate(PROPERTY_EXPIRATIONDATE));
        }

    }
}
