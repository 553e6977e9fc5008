/*
 * Stand-in for the host platform's permission data, read from the scenario's config.permissions:
 * "allOrgs" (default true), "orgs" (permitted org ids: a list, or per entity with "*" as the
 * fallback), "dataRules" (entity to [property, compare, value]), and "denied" (entity names for
 * view rights, "entity:permItemId" for permission items). Everything not denied is allowed.
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;

public final class Permissions {
    private Permissions() {
    }

    private static JSONObject config() {
        return Host.current().config("permissions");
    }

    public static boolean hasAllOrgs() {
        return !Boolean.FALSE.equals(config().getBoolean("allOrgs"));
    }

    /** The org ids the user is permitted on the entity. */
    public static List<Long> orgs(String entityName) {
        Object orgs = config().get("orgs");
        if (orgs instanceof JSONObject) {
            JSONObject byEntity = (JSONObject) orgs;
            orgs = byEntity.containsKey(entityName) ? byEntity.get(entityName) : byEntity.get("*");
        }
        return orgs == null ? new ArrayList<>() : new ArrayList<>(((JSONArray) orgs).toJavaList(Long.class));
    }

    /** The user's data rule on the entity as a filter, or null when none restricts it. */
    public static QFilter dataRule(String entityName) {
        JSONObject rules = config().getJSONObject("dataRules");
        JSONArray rule = rules == null ? null : rules.getJSONArray(entityName);
        return rule == null ? null : new QFilter(rule.getString(0), rule.getString(1), Values.fromJson(rule.get(2), null));
    }

    /** Whether the right is not denied: an entity name, or "entity:permItemId". */
    public static boolean allowed(String right) {
        JSONArray denied = config().getJSONArray("denied");
        return denied == null || !denied.contains(right);
    }
}
