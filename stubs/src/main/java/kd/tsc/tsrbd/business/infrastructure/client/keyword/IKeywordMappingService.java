/*
 * Stand-in for the sister base-data module's keyword mapping: the values the variables of a scene
 * take for a record.
 */
package kd.tsc.tsrbd.business.infrastructure.client.keyword;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IKeywordMappingService {
    static IKeywordMappingService getInstance() {
        return new KeywordMappingServiceImpl();
    }

    /**
     * The text of each given variable of the scene that the record supplies, by variable id; a custom
     * entry under the variable's field (a link parameter) supplies it instead.
     */
    Map<Long, String> getKeyWordRepMapWithCustomByDyn(long sceneId, DynamicObject record, List<Long> variableIds,
                                                      Map<String, String> custom);
}
