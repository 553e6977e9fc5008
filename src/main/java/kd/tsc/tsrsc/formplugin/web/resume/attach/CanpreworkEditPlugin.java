/*
 * Drives the edit form for a candidate's work-history record. The start and end date pickers bound
 * each other, and an "until now" checkbox stands in for an end date on or after 2099-12-31.
 * afterBindData sets the limits from the stored dates, turns a far-future end date into a ticked
 * checkbox with an empty field, and marks the form unchanged. propertyChanged keeps the limits and
 * the checkbox in step while editing. On save, beforeDoOperation writes getSysMaxDate back into
 * the end date, so the flag survives only as that date.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.EventObject;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 工作经历
 */
public final class CanpreworkEditPlugin extends CandidateAttCommonEditPlugin {

    /**
     * Checkbox field. While it is checked, the end date stays empty and disabled.
     */
    private final static String PROPERTY_ISUNTILNOW = "isuntilnow";

    private final static String PROPERTY_STARTDATE = "startdate";

    private final static String PROPERTY_ENDDATE = "enddate";

    @Override
    public void propertyChanged(PropertyChangedArgs e){
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Both branches empty the end date. Ticking hides the stored far-future value, and
        // unticking asks the user for a real date.
        if (HRStringUtils.equalsIgnoreCase(PROPERTY_ISUNTILNOW, name)) {
            boolean isuntilnow = this.getModel().getDataEntity().getBoolean(PROPERTY_ISUNTILNOW);
            if (isuntilnow) {
                this.getModel().setValue(PROPERTY_ENDDATE, null);
                this.getView().setEnable(false, PROPERTY_ENDDATE);
            } else {
                this.getModel().setValue(PROPERTY_ENDDATE, null);
                this.getView().setEnable(true, PROPERTY_ENDDATE);
            }
        }
        // The end picker's minimum follows the start date, or 1900-01-01 at local midnight when
        // the start is cleared.
        if (HRStringUtils.equalsIgnoreCase(PROPERTY_STARTDATE, name)) {
            DateEdit date = this.getControl(PROPERTY_ENDDATE);
            if (this.getModel().getDataEntity().getDate(PROPERTY_STARTDATE) == null) {
                // 定义一个1900/01/01 的 LocalDate
                LocalDate localDate = LocalDate.of(1900, 1, 1);
                // 要转为Date类型才能被控件最大最小日期接受
                Date date1900 = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
                //日期控件的最小值为1900/01/01
                date.setMinDate(date1900);
            } else {
                //日期控件的最小值为 字段“开始日期”的值
                date.setMinDate(this.getModel().getDataEntity().getDate(PROPERTY_STARTDATE));
            }
        }
        if (HRStringUtils.equalsIgnoreCase(PROPERTY_ENDDATE, name)) {
            // 当日期不早于2099/12/31时，自动选中“至今”
            ChangeData changeData = e.getChangeSet()[0];
            Object val = changeData.getNewValue();
            // A null new value means the end date was cleared; the checkbox is then left
            // untouched, but the start maximum below is still reset.
            if (val instanceof Date) {
                Date newDate = (Date) val;
                LocalDate comparisonDate = LocalDate.of(2099, 12, 31);
                LocalDate newLocalDate = newDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                // Example: picking 2099-12-31 ticks the checkbox and locks the field, while
                // 2025-03-01 unticks it and keeps the field editable.
                if (!newLocalDate.isBefore(comparisonDate)) {
                    this.getModel().setValue(PROPERTY_ISUNTILNOW, true);
                    this.getView().setEnable(false, PROPERTY_ENDDATE);
                } else {
                    this.getModel().setValue(PROPERTY_ISUNTILNOW, false);
                    this.getView().setEnable(true, PROPERTY_ENDDATE);
                }
            }
            // Runs on every end-date change, so the start picker can never go past the current end
            // date, or past getSysMaxDate when it is empty.
            DateEdit date = this.getControl(PROPERTY_STARTDATE);
            if (this.getModel().getDataEntity().getDate(PROPERTY_ENDDATE) == null) {
                //日期控件的最大值为2099/12/31
                date.setMaxDate(HRDateTimeUtils.getSysMaxDate());
            } else {
                //日期控件的最大值为 字段“结束日期”的值
                date.setMaxDate(this.getModel().getDataEntity().getDate(PROPERTY_ENDDATE));
            }
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);

        // The limits are set from the stored dates before the end date may be cleared below, so a
        // far-future end date still caps the start picker.
        DateEdit date = this.getControl(PROPERTY_ENDDATE);
        if (this.getModel().getDataEntity().getDate(PROPERTY_STARTDATE) == null) {
            // 定义一个1900/01/01 的 LocalDate
            LocalDate localDate = LocalDate.of(1900, 1, 1);
            // 要转为Date类型才能被控件最大最小日期接受
            Date date1900 = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
            //日期控件的最小值为1900/01/01
            date.setMinDate(date1900);
        } else {
            //日期控件的最小值为 字段“开始日期”的值
            date.setMinDate(this.getModel().getDataEntity().getDate(PROPERTY_STARTDATE));
        }

        DateEdit startDate = this.getControl(PROPERTY_STARTDATE);
        if (this.getModel().getDataEntity().getDate(PROPERTY_ENDDATE) == null) {
            //日期控件的最大值为2099/12/31
            startDate.setMaxDate(HRDateTimeUtils.getSysMaxDate());
        } else {
            //日期控件的最大值为 字段“结束日期”的值
            startDate.setMaxDate(this.getModel().getDataEntity().getDate(PROPERTY_ENDDATE));
        }

        // 设置是否至今点选框
        Date enddate = this.getModel().getDataEntity().getDate(PROPERTY_ENDDATE);
        // Example: a stored end date of 2099-12-31 gives true, so the checkbox is ticked and the
        // field is emptied; a null or earlier date gives false.
        boolean isuntilnow = isMaxDate2099(enddate);
        this.getModel().setValue(PROPERTY_ISUNTILNOW, isuntilnow);
        if (isuntilnow) {
            //结束日期输出置空
            this.getModel().setValue(PROPERTY_ENDDATE, null);
            // Pushes the emptied value to the client so the field shows blank straight away.
            this.getView().updateView(PROPERTY_ENDDATE);
        }

        // 输出之后判断当前结束日期框是否需要设置为不可编辑
        this.getView().setEnable(!isuntilnow, PROPERTY_ENDDATE);
        // 将数据标记为未修改
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // A ticked checkbox becomes getSysMaxDate in the end date, which afterBindData and the
        // list column turn back into "until now".
        if (HRStringUtils.equalsIgnoreCase("save", operateKey)) {
            boolean isuntilnow = this.getModel().getDataEntity().getBoolean(PROPERTY_ISUNTILNOW);
            if (isuntilnow) {
                this.getModel().setValue(PROPERTY_ENDDATE, HRDateTimeUtils.getSysMaxDate());
            }
        }
        // save_donothing cancels itself and runs a real save instead, so the branch above still
        // fills in the end date.
        if ("save_donothing".equalsIgnoreCase(operateKey)) {
            args.setCancel(true);
            this.getView().invokeOperation("save");
            // After saving, the view two levels up is refreshed and receives the pending actions,
            // so it shows the changed record.
            this.getView().getParentView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView().getParentView());
        }
    }

    // 判断日期是否不早于2099/12/31
    private boolean isMaxDate2099(Date date) {
        if (date == null) {
            return false;
        }
        // Compares whole days in the JVM's default zone, so any time on 2099-12-31 or later counts
        // as true.
        LocalDate checkDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate comparisonDate = LocalDate.of(2099, 12, 31);
        return !checkDate.isBefore(comparisonDate);
    }


}
