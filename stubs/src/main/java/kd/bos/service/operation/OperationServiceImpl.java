/*
 * Stand-in for the host platform's local operation service: runs an operation on records of
 * their own entity, as OperationServiceHelper does.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperationServiceImpl {
    public OperationResult localInvokeOperation(String operateKey, DynamicObject[] records, OperateOption option) {
        String entityName = records.length == 0 ? null : records[0].getDataEntityType().getName();
        return OperationServiceHelper.executeOperate(operateKey, entityName, records, option);
    }
}
