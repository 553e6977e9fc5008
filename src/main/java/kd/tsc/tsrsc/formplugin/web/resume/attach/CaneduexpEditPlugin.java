/*
 * Drives the edit form for a candidate's education record. It keeps the admission and graduation
 * date pickers bounded by each other, links an "until now" checkbox to the graduation date, and
 * unlocks the free-text school record only when the chosen school is the "other school" entry.
 * afterBindData sets the starting state, propertyChanged keeps it in step as the user edits, and
 * beforeDoOperation turns the checkbox back into a stored date on save. "Until now" is kept in the
 * data only as a far-future graduation date: saving writes getSysMaxDate, and loading treats any
 * date on or after 2099-12-31 as checked.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 教育经历
 */
public final class CaneduexpEditPlugin extends CandidateAttCommonEditPlugin {

    /**
     * Checkbox field. While it is checked, the graduation date stays empty and disabled on screen.
     */
    private final static String PROPERTY_ISUNTILNOW = "isuntilnow";

    private final static String PROPERTY_ADMISSIONDATE = "admissiondate";

    private final static String PROPERTY_GRADUTIONDATE = "gradutiondate";

    //毕业院校
    private final static String PROPERTY_GRADUATESCHOOL = "graduateschool";

    //院校记录
    private final static String PROPERTY_SCHOOLRECORD = "schoolrecord";

    //“其他院校”的 ID
    private final static Long OTHER_GRADUATE_SCHOOL_ID = 1386848073895945216L;

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);

        // 设置院校记录编辑时的初始可输入状态
        DynamicObject graduateSchool = this.getModel().getDataEntity().getDynamicObject(PROPERTY_GRADUATESCHOOL);
        // The school record is editable only when a school is picked and its id equals
        // OTHER_GRADUATE_SCHOOL_ID. An empty school leaves it locked.
        boolean isOther = graduateSchool != null && graduateSchool.getLong("id") == OTHER_GRADUATE_SCHOOL_ID;
        this.getView().setEnable(isOther, PROPERTY_SCHOOLRECORD);

        // The earliest graduation date the picker allows is the admission date. When no admission
        // date is stored, it is 1900-01-01 at local midnight.
        DateEdit date = this.getControl(PROPERTY_GRADUTIONDATE);
        if (this.getModel().getDataEntity().getDate(PROPERTY_ADMISSIONDATE) == null) {
            // 定义一个1900/01/01 的 LocalDate
            LocalDate localDate = LocalDate.of(1900, 1, 1);
            // 要转为Date类型才能被控件最大最小日期接受
            Date date1900 = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
            //日期控件的最小值为1900/01/01
            date.setMinDate(date1900);
        } else {
            //日期控件的最小值为 字段“入学年月”的值
            date.setMinDate(this.getModel().getDataEntity().getDate(PROPERTY_ADMISSIONDATE));
        }

        // The latest admission date the picker allows follows the graduation date, and falls back
        // to getSysMaxDate when that is empty, so the two pickers cannot cross.
        DateEdit admissionDate = this.getControl(PROPERTY_ADMISSIONDATE);
        if (this.getModel().getDataEntity().getDate(PROPERTY_GRADUTIONDATE) == null) {
            //日期控件的最大值为2099/12/31
            admissionDate.setMaxDate(getMaxDate2099());
        } else {
            //日期控件的最大值为 字段“毕业年月”的值
            admissionDate.setMaxDate(this.getModel().getDataEntity().getDate(PROPERTY_GRADUTIONDATE));
        }

        // The limits above were read before the date is cleared below, so a stored far-future date
        // still serves as the admission maximum.
        Date gradutiondate = this.getModel().getDataEntity().getDate(PROPERTY_GRADUTIONDATE);
        // Examples: a stored 2099-12-31 gives true, 2024-06-30 gives false, and a null date gives
        // false.
        boolean isuntilnow = isMaxDate2099(gradutiondate);
        this.getModel().setValue(PROPERTY_ISUNTILNOW, isuntilnow);

        if (isuntilnow) {
            // The far-future value is hidden from the user, and beforeDoOperation writes it back
            // on save.
            this.getModel().setValue(PROPERTY_GRADUTIONDATE, null);
        }
        this.getView().setEnable(!isuntilnow, PROPERTY_GRADUTIONDATE);
        // The checkbox value and the clearing above adjust the display; they are not user edits.
        // Resetting the flag stops the form from reporting unsaved changes right after it opens.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e){
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if (HRStringUtils.equalsIgnoreCase(PROPERTY_ISUNTILNOW, name)) {
            boolean isuntilnow = this.getModel().getDataEntity().getBoolean(PROPERTY_ISUNTILNOW);
            // Both branches clear the graduation date. Checking drops the hidden value, and
            // unchecking makes the user pick a real date from scratch.
            if (isuntilnow) {
                this.getModel().setValue(PROPERTY_GRADUTIONDATE, null);
                this.getView().setEnable(false, PROPERTY_GRADUTIONDATE);
            } else {
                this.getModel().setValue(PROPERTY_GRADUTIONDATE, null);
                this.getView().setEnable(true, PROPERTY_GRADUTIONDATE);
            }
        }
        if(HRStringUtils.equalsIgnoreCase(PROPERTY_GRADUATESCHOOL, name)){
            DynamicObject graduateSchool = this.getModel().getDataEntity().getDynamicObject(PROPERTY_GRADUATESCHOOL);
            boolean isOther = graduateSchool != null && graduateSchool.getLong("id") == OTHER_GRADUATE_SCHOOL_ID;
            this.getView().setEnable(isOther, PROPERTY_SCHOOLRECORD);
            // Moving off "other school" overwrites any typed school record with an empty
            // LocaleString, so old text is not saved with a listed school.
            if(!isOther){
                LocaleString emptySchoolRecord = new LocaleString();
                this.getModel().setValue(PROPERTY_SCHOOLRECORD, emptySchoolRecord);
            }
        }
        // Works out the graduation picker's minimum again after every admission change, using the
        // same 1900-01-01 fallback as afterBindData.
        if (HRStringUtils.equalsIgnoreCase(PROPERTY_ADMISSIONDATE, name)) {
            DateEdit date = this.getControl(PROPERTY_GRADUTIONDATE);
            if (this.getModel().getDataEntity().getDate(PROPERTY_ADMISSIONDATE) == null) {
                // 定义一个1900/01/01 的 LocalDate
                LocalDate localDate = LocalDate.of(1900, 1, 1);
                // 要转为Date类型才能被控件最大最小日期接受
                Date date1900 = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
                //日期控件的最小值为1900/01/01
                date.setMinDate(date1900);
            } else {
                //日期控件的最小值为 字段“入学年月”的值
                date.setMinDate(this.getModel().getDataEntity().getDate(PROPERTY_ADMISSIONDATE));
            }
        }
        if (HRStringUtils.equalsIgnoreCase(PROPERTY_GRADUTIONDATE, name)) {
            // 当日期不早于2099/12/31时，自动选中“至今”
            ChangeData changeData = e.getChangeSet()[0];
            Object val = changeData.getNewValue();
            // Only a real Date reaches the comparison. A cleared field has a null new value, which
            // leaves the checkbox as it is but still resets the admission maximum below.
            if (val instanceof Date) {
                Date newDate = (Date) val;
                LocalDate comparisonDate = LocalDate.of(2099, 12, 31);
                LocalDate newLocalDate = newDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                // A picked date of 2099-12-31 or later ticks the checkbox and locks the field.
                // Anything earlier unticks it.
                if (!newLocalDate.isBefore(comparisonDate)) {
                    this.getModel().setValue(PROPERTY_ISUNTILNOW, true);
                    this.getView().setEnable(false, PROPERTY_GRADUTIONDATE);
                } else {
                    this.getModel().setValue(PROPERTY_ISUNTILNOW, false);
                    this.getView().setEnable(true, PROPERTY_GRADUTIONDATE);
                }
            }
            // Runs on every graduation change, clearing included, so the admission maximum always
            // follows the current graduation date.
            DateEdit date = this.getControl(PROPERTY_ADMISSIONDATE);
            if (this.getModel().getDataEntity().getDate(PROPERTY_GRADUTIONDATE) == null) {
                //日期控件的最大值为2099/12/31
                date.setMaxDate(getMaxDate2099());
            } else {
                //日期控件的最大值为 字段“毕业年月”的值
                date.setMaxDate(this.getModel().getDataEntity().getDate(PROPERTY_GRADUTIONDATE));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equalsIgnoreCase("save", operateKey)) {
            boolean isuntilnow = this.getModel().getDataEntity().getBoolean(PROPERTY_ISUNTILNOW);
            // A ticked checkbox becomes getSysMaxDate in the graduation field. This is how the
            // flag is stored, and isMaxDate2099 and the list column read it back later.
            if (isuntilnow) {
                this.getModel().setValue(PROPERTY_GRADUTIONDATE, getMaxDate2099());
            }
        }
        // save_donothing is cancelled and replaced by a normal save, so the save branch above
        // still runs through that operation.
        if ("save_donothing".equalsIgnoreCase(operateKey)) {
            args.setCancel(true);
            this.getView().invokeOperation("save");
            // After the save, the view two levels up is refreshed and the pending actions are sent
            // to it, so it shows the changed record.
            this.getView().getParentView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView().getParentView());
        }
    }

    /**
     * Single source of the stored "until now" value, shared by the admission maximum and the save
     * step.
     */
    private Date getMaxDate2099() {
        return HRDateTimeUtils.getSysMaxDate();
    }

    /**
     * Compares calendar days in the JVM's default time zone, so the time of day does not matter:
     * both 2099-12-31 23:59 and 2100-01-01 count as true.
     */
    private boolean isMaxDate2099(Date date) {
        if (date == null) {
            return false;
        }
        LocalDate checkDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate comparisonDate = LocalDate.of(2099, 12, 31);
        return !checkDate.isBefore(comparisonDate);
    }

}
