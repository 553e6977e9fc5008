/*
 * Stand-in for the host platform's server-side operation service. An operation's outcome comes
 * from the scenario (config.operations); when it succeeds and the option is not "onlyvalidate",
 * "save" and "submit" write the records to the store and "delete" removes them, then the outcome's
 * "writes" are set. Each run is printed as a "[server]" line, option values holding Base64 of an
 * object shown as that object.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Host;
import kd.bos.stub.Values;

public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operateKey, String entityName, Object[] pks, OperateOption option) {
        List<DynamicObject> records = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject record = Host.current().store().find(entityName, pk);
            if (record == null) {
                record = new DynamicObject(entityName);
                record.set("id", Values.normalizeId(pk));
            }
            records.add(record);
        }
        return executeOperate(operateKey, entityName, records.toArray(new DynamicObject[0]), option);
    }

    public static OperationResult executeOperate(String operateKey, String entityName, DynamicObject[] records,
                                                 OperateOption option) {
        OperateOption opt = option == null ? OperateOption.create() : option;
        OperationResult result = Host.current().outcome(entityName, operateKey, opt);
        boolean write = result.isSuccess() && !"true".equals(opt.getVariableValue("onlyvalidate", ""));
        List<Object> ids = new ArrayList<>();
        for (DynamicObject record : records) {
            if (write && ("save".equals(operateKey) || "submit".equals(operateKey))) {
                Host.current().store().put(entityName, record);
            } else if (write && "delete".equals(operateKey)) {
                Host.current().store().remove(entityName, record.getPkValue());
            }
            ids.add(Values.normalizeId(record.getPkValue()));
            if (result.isSuccess()) {
                result.getSuccessPkIds().add(Values.normalizeId(record.getPkValue()));
            }
        }
        if (write) {
            Host.current().writes(entityName, operateKey, null);
        }
        Map<String, String> shown = new LinkedHashMap<>();
        opt.getVariables().forEach((key, value) -> shown.put(key, value == null ? null : Values.describe(value)));
        Host.current().print("[server] op " + operateKey + " on " + entityName + " " + ids
                + (shown.isEmpty() ? "" : " " + Values.toJson(shown)) + ": "
                + (result.isSuccess() ? "success" : "failed") + (result.getMessage() == null ? "" : " " + result.getMessage()));
        return result;
    }
}
