/*
 * Drives the edit form for a candidate's project record. The start and end date pickers limit each
 * other, and an "until now" checkbox replaces an end date on or after 2099-12-31. afterBindData
 * sets the limits from the stored dates, shows a far-future end date as a ticked checkbox with a
 * blank field, and clears the changed flag. propertyChanged keeps the pair consistent during
 * editing. On save, beforeDoOperation stores getSysMaxDate as the end date when the box is ticked,
 * which is the only place the flag is kept.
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
 * 项目经历
 */
public final class CanprojectexpEditPlugin extends CandidateAttCommonEditPlugin {

    /**
     * Checkbox field. While it is checked, the end date is blank and locked.
     */
    private final static String PROPERTY_ISUNTILNOW = "isuntilnow";

    private final static String PROPERTY_STARTDATE = "startdate";

    private final static String PROPERTY_ENDDATE = "enddate";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e){
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Either way the end date is emptied: ticking hides the far-future value, and unticking
        // makes the user choose a real date.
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
        // Keeps the end picker's minimum equal to the start date, or 1900-01-01 at local midnight
        // when the start date is empty.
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
            // A cleared end date arrives as null and skips the checkbox logic; the start maximum
            // below is still updated.
            if (val instanceof Date) {
                Date newDate = (Date) val;
                LocalDate comparisonDate = LocalDate.of(2099, 12, 31);
                LocalDate newLocalDate = newDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                // Example: 2100-01-01 ticks the checkbox and locks the field; 2099-12-30 unticks
                // it.
                if (!newLocalDate.isBefore(comparisonDate)) {
                    this.getModel().setValue(PROPERTY_ISUNTILNOW, true);
                    this.getView().setEnable(false, PROPERTY_ENDDATE);
                } else {
                    this.getModel().setValue(PROPERTY_ISUNTILNOW, false);
                    this.getView().setEnable(true, PROPERTY_ENDDATE);
                }
            }
            // Runs on every end-date change, so the start date cannot be picked after the end
            // date, or after getSysMaxDate when the end is empty.
            DateEdit date = this.getControl(PROPERTY_STARTDATE);
            if (this.getModel().getDataEntity().getDate(PROPERTY_ENDDATE) == null) {
                //日期控件的最大值为2099/12/31
                date.setMaxDate(getMaxDate2099());
            } else {
                //日期控件的最大值为 字段“结束日期”的值
                date.setMaxDate(this.getModel().getDataEntity().getDate(PROPERTY_ENDDATE));
            }
        }
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);

        // These limits are read before the end date is possibly cleared, so a stored far-future
        // end date still bounds the start picker.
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
            startDate.setMaxDate(getMaxDate2099());
        } else {
            //日期控件的最大值为 字段“结束日期”的值
            startDate.setMaxDate(this.getModel().getDataEntity().getDate(PROPERTY_ENDDATE));
        }

        // 设置是否至今点选框
        Date enddate = this.getModel().getDataEntity().getDate(PROPERTY_ENDDATE);
        // A null end date gives false, so the checkbox starts unticked and the field stays
        // editable.
        boolean isuntilnow = isMaxDate2099(enddate);
        this.getModel().setValue(PROPERTY_ISUNTILNOW, isuntilnow);

        if (isuntilnow) {
            //结束日期输出置空
            this.getModel().setValue(PROPERTY_ENDDATE, null);
            // Refreshes the emptied end date on the client so the hidden far-future value is not
            // displayed.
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
        // Saving with the box ticked stores getSysMaxDate as the end date; afterBindData and the
        // list column later read it back as "until now".
        if (HRStringUtils.equalsIgnoreCase("save", operateKey)) {
            boolean isuntilnow = this.getModel().getDataEntity().getBoolean(PROPERTY_ISUNTILNOW);
            if (isuntilnow) {
                this.getModel().setValue(PROPERTY_ENDDATE, getMaxDate2099());
            }
        }
    }

    /**
     * Single source of the stored "until now" end date, used by the start maximum and by save.
     */
    private Date getMaxDate2099() {
        return HRDateTimeUtils.getSysMaxDate();
    }

    // 判断日期是否不早于2099/12/31
    private boolean isMaxDate2099(Date date) {
        if (date == null) {
            return false;
        }
        // Only the calendar day in the JVM's default zone matters: 2099-12-31 at any hour returns
        // true.
        LocalDate checkDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate comparisonDate = LocalDate.of(2099, 12, 31);
        return !checkDate.isBefore(comparisonDate);
    }


}
