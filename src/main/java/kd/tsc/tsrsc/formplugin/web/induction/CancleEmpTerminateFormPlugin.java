/*
 * Confirm handler for a dialog that cancels an onboarding: when the ok operation finishes, it
 * gathers the chosen breakup type, reason and remarks from the dialog's data entity. It packs them
 * with a click marker into a map, serializes that map to Base64 and hands it back to the parent
 * page before closing the dialog.
 */
package kd.tsc.tsrsc.formplugin.web.induction;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/*
 * 取消入职：确认后将解约信息返回给父页面
 */
public final class CancleEmpTerminateFormPlugin extends HRDataBaseEdit {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        // Any other operation leaves the dialog open and returns nothing to the parent.
        if ("ok".equalsIgnoreCase(operateKey)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();

            Map<String, Object> returnMap = new HashMap<>();
            returnMap.put("breakuptype", dataEntity.getLong("breakuptype.id"));
            returnMap.put("breakupreason", dataEntity.getLong("breakupreason.id"));
            returnMap.put("breakupremarks", dataEntity.getString("breakupremarks"));
            returnMap.put("clickKey", "ok");

            this.getView().returnDataToParent(SerializationUtils.serializeToBase64(returnMap));
            this.getView().close();
        }
    }
}
