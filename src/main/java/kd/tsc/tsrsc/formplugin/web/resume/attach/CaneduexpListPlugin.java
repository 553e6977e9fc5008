/*
 * Fills the "until now" column of the education list from each row's graduation date: "1" when
 * that date is on or after 2099-12-31, and "0" otherwise, including when it is empty.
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
public final class CaneduexpListPlugin extends HRDataBaseList {

    @Override
    public void packageData(PackageDataEvent evt){
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Only this column is reformatted. Its text comes from the date alone, whatever the row's
        // own flag value holds.
        if ("isuntilnow".equals(fieldKey)) {
            Date gradutiondate = evt.getRowData().getDate("gradutiondate");
            evt.setFormatValue(isMaxDate2099(gradutiondate) ? "1" : "0");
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
