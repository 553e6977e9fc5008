/*
 * Fills five helper columns of an offer notice card list whose keys end in _temp. For each one it
 * checks whether the row's matching source field has a value: sender name, send time, answerer
 * name, answer time, or notice invalid date. The cell is formatted as the string "1" if that field
 * has a value and "0" if it does not. Every other column keeps the value set by the base
 * packaging.
 */
package kd.tsc.tsrsc.formplugin.web.offernotice;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 自定义卡片list
 **/
public final class OfferNoticeCardListPlugin extends AbstractListPlugin {

    @Override
    public void packageData(PackageDataEvent evt){
        super.packageData(evt);

        //取到对应列的FieldKey
        String colKey = evt.getColKey();
        // A cell has a single column key, so at most one of these independent checks applies. Date
        // fields are read with getString and tested only for emptiness.
        if(HRObjectUtils.equals(colKey,"sendperson_temp")){
            String sendperpleName = evt.getRowData().getString("sendperson.name");
            if (HRObjectUtils.isEmpty(sendperpleName)) {
                evt.setFormatValue("0");
            }else{
                evt.setFormatValue("1");
            }
        }
        if(HRObjectUtils.equals(colKey,"sendtime_temp")){
            String sendTime = evt.getRowData().getString("sendtime");
            if (HRObjectUtils.isEmpty(sendTime)) {
                evt.setFormatValue("0");
            }else{
                evt.setFormatValue("1");
            }
        }
        if(HRObjectUtils.equals(colKey,"replayperson_temp")){
            String answerPersonName = evt.getRowData().getString("answerperson.name");
            if (HRObjectUtils.isEmpty(answerPersonName)) {
                evt.setFormatValue("0");
            }else{
                evt.setFormatValue("1");
            }
        }
        if(HRObjectUtils.equals(colKey,"replaytime_temp")){
            String answerTime = evt.getRowData().getString("answertime");
            if (HRObjectUtils.isEmpty(answerTime)) {
                evt.setFormatValue("0");
            }else{
                evt.setFormatValue("1");
            }
        }
        if(HRObjectUtils.equals(colKey,"expiretime_temp")){
            String invalidDate = evt.getRowData().getString("noticeinvaliddate");
            if (HRObjectUtils.isEmpty(invalidDate)) {
                evt.setFormatValue("0");
            }else{
                evt.setFormatValue("1");
            }
        }
    }
}
