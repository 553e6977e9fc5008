/*
 * Fills the "until now" column of the project list from each row's end date: "1" when it falls on
 * or after 2099-12-31, and "0" when it is earlier or empty.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 列表插件。
 */
public final class CanprojectexpListPlugin extends HRDataBaseList {

    @Override
    public void packageData(PackageDataEvent evt){
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Only this column's text is replaced. It comes from the end date, not from any flag value
        // in the row.
        if ("isuntilnow".equals(fieldKey)) {
            Date enddate = evt.getRowData().getDate("enddate");
            evt.setFormatValue(isMaxDate2099(enddate) ? "1" : "0");
        }
    }

    private boolean isMaxDate2099(Date date) {
        if (date == null) {
            return false;
        }
        LocalDate checkDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate comparisonDate = LocalDate.of(2099, 12, 31);
        return !checkDate.isBefore(comparisonDate);
    }

}
