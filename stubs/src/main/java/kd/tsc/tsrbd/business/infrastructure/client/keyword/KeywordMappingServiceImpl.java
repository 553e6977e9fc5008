/*
 * Stand-in for the sister base-data module's keyword mapping. A variable naming an entity is read
 * from a record of that entity; one naming none is read from the bill, i.e. from a record of any
 * entity that no variable of the scene names. References give their name, dates yyyy-MM-dd,
 * amounts their plain digits, an empty value "".
 */
package kd.tsc.tsrbd.business.infrastructure.client.keyword;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;

public class KeywordMappingServiceImpl implements IKeywordMappingService {
    @Override
    public Map<Long, String> getKeyWordRepMapWithCustomByDyn(long sceneId, DynamicObject record, List<Long> variableIds,
                                                             Map<String, String> custom) {
        List<DynamicObject> variables = CfgMsgTemplateHelper.queryVariablesBySceneId(sceneId);
        Set<String> namedEntities = new HashSet<>();
        for (DynamicObject variable : variables) {
            namedEntities.add(variable.getString("entity"));
        }
        String entity = record.getDataEntityType().getName();
        Map<Long, String> values = new LinkedHashMap<>();
        for (DynamicObject variable : variables) {
            long id = variable.getLong("id");
            String field = variable.getString("field");
            String variableEntity = variable.getString("entity");
            if (!variableIds.contains(id)) {
                continue;
            }
            if (custom != null && custom.containsKey(field)) {
                values.put(id, custom.get(field));
            } else if (HRStringUtils.isEmpty(variableEntity) ? !namedEntities.contains(entity) : variableEntity.equals(entity)) {
                values.put(id, text(record.get(field)));
            }
        }
        return values;
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            return ref.get("name") != null ? ref.getString("name") : String.valueOf(ref.getPkValue());
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }
}
