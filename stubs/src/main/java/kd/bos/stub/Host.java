/*
 * Stand-in for the host platform: the state one run of the form runner shares - the store, the
 * scenario's user, org and config (app parameters, permissions, operation outcomes), the open
 * pages, the files uploaded and stored, and the lines that record what the host shows.
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

public final class Host {
    private static volatile Host current = new Host(new JSONObject());

    private final Store store = new Store();
    private final JSONObject config;
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, IFormView> pages = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> appCaches = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<Supplier<Future<?>>> jobs = Collections.synchronizedList(new ArrayList<>());
    private long userId = 1L;
    private long orgId = 1L;
    private int pageCount;

    private Host(JSONObject config) {
        this.config = config;
    }

    public static Host current() {
        return current;
    }

    /** Starts a fresh host for one scenario. */
    public static Host reset(JSONObject config) {
        current = new Host(config == null ? new JSONObject() : config);
        return current;
    }

    public Store store() {
        return store;
    }

    /** A section of the scenario's config, empty when absent. */
    public JSONObject config(String section) {
        JSONObject sectionConfig = config.getJSONObject(section);
        return sectionConfig == null ? new JSONObject() : sectionConfig;
    }

    public long userId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long orgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void print(String line) {
        lines.add(line);
    }

    public List<String> lines() {
        return lines;
    }

    public Map<String, IFormView> pages() {
        return pages;
    }

    /** The application cache of an app id. */
    public synchronized Map<String, Object> appCache(String appId) {
        return appCaches.computeIfAbsent(appId, k -> new LinkedHashMap<>());
    }

    /** Files held by the temp file cache and the file storage, by url. */
    public Map<String, byte[]> files() {
        return files;
    }

    /** Background tasks given to thread pools, waiting until the host lets them run. */
    public List<Supplier<Future<?>>> jobs() {
        return jobs;
    }

    /** Starts the waiting background tasks on their pools' threads and waits until they end. */
    public void runJobs() {
        List<Future<?>> running = new ArrayList<>();
        synchronized (jobs) {
            jobs.forEach(job -> running.add(job.get()));
            jobs.clear();
        }
        for (Future<?> job : running) {
            try {
                job.get(60, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException("background task failed", e);
            }
        }
    }

    public String nextPageId() {
        return "page" + (++pageCount);
    }

    /**
     * The scenario's outcome of an operation: config.operations["entity.key"] or ["key"], holding
     * "success" (default true), "message", "errors" (validation messages), "customData",
     * "interaction" ({form, params, sponsor}: the operation fails asking the user through that form
     * until the option's "interactionconfirmresult" confirms the sponsor) and "writes" (see
     * {@link #writes}).
     */
    public OperationResult outcome(String entity, String operateKey, OperateOption option) {
        JSONObject outcome = outcomeOf(entity, operateKey);
        OperationResult result = new OperationResult();
        JSONObject interaction = outcome == null ? null : outcome.getJSONObject("interaction");
        String confirmed = option == null ? null : option.getVariableValue("interactionconfirmresult");
        if (interaction != null && (confirmed == null
                || !JSON.parseObject(confirmed).getJSONObject("results").containsKey(interaction.getString("sponsor")))) {
            InteractionContext context = new InteractionContext();
            context.setCustShowFormId(interaction.getString("form"));
            context.getCustShowParameter().putAll(interaction.getJSONObject("params"));
            result.setSuccess(false);
            result.setInteractionContext(context);
            result.setSponsor(interaction.getString("sponsor"));
        } else if (outcome != null) {
            result.setSuccess(!Boolean.FALSE.equals(outcome.getBoolean("success")));
            result.setMessage(outcome.getString("message"));
            if (outcome.containsKey("errors")) {
                result.getErrors().addAll(outcome.getJSONArray("errors").toJavaList(String.class));
            }
            if (outcome.containsKey("customData")) {
                for (Map.Entry<String, Object> e : outcome.getJSONObject("customData").entrySet()) {
                    result.getCustomData().put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return result;
    }

    private JSONObject outcomeOf(String entity, String operateKey) {
        JSONObject ops = config("operations");
        JSONObject outcome = ops.getJSONObject(entity + "." + operateKey);
        return outcome == null ? ops.getJSONObject(operateKey) : outcome;
    }

    /**
     * What an operation the stand-in cannot run itself (a server-side one) writes once it runs:
     * the outcome's "writes" {entity: [{id, field: value, ...}]}, set on the stored records and,
     * for the record a page shows (same entity and id as its data, when given), on that data too.
     */
    public void writes(String entity, String operateKey, DynamicObject page) {
        JSONObject outcome = outcomeOf(entity, operateKey);
        JSONObject writes = outcome == null ? null : outcome.getJSONObject("writes");
        for (String table : writes == null ? new ArrayList<String>() : writes.keySet()) {
            for (Object change : writes.getJSONArray(table)) {
                Object id = Values.normalizeId(((JSONObject) change).get("id"));
                DynamicObject record = store.find(table, id);
                boolean shown = page != null && table.equals(entity) && id.equals(Values.normalizeId(page.getPkValue()));
                for (Map.Entry<String, Object> e : ((JSONObject) change).entrySet()) {
                    record.set(e.getKey(), Values.fromJson(e.getValue(), table));
                    if (shown) {
                        page.set(e.getKey(), Values.fromJson(e.getValue(), table));
                    }
                }
                store.put(table, record);
            }
        }
    }
}
