/*
 * Stand-in for the host platform: the form and entity metadata the host reads from its designer.
 * Here it is one JSON resource, /metadata.json, holding per form id its plug-ins, its entity, its
 * embedded forms, control types and operation names, and per entity its reference fields, field
 * types, entry tables, default values and, for an entity kept in another's entry, that entry.
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.fileservice.FileService;

public final class Metadata {
    private static final Metadata INSTANCE = load();

    private final JSONObject forms;
    private final JSONObject entities;

    private Metadata(JSONObject root) {
        this.forms = root.containsKey("forms") ? root.getJSONObject("forms") : new JSONObject();
        this.entities = root.containsKey("entities") ? root.getJSONObject("entities") : new JSONObject();
    }

    public static Metadata get() {
        return INSTANCE;
    }

    private static Metadata load() {
        try (InputStream in = Metadata.class.getResourceAsStream("/metadata.json")) {
            if (in == null) {
                return new Metadata(new JSONObject());
            }
            return new Metadata(JSON.parseObject(new String(FileService.read(in), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The form's metadata, or null when the form is unknown. */
    public JSONObject form(String formId) {
        return formId == null ? null : forms.getJSONObject(formId);
    }

    /** The id of the list form that shows the given bill, or null. */
    public String listFormOf(String billFormId) {
        for (Map.Entry<String, Object> e : forms.entrySet()) {
            if (billFormId != null && billFormId.equals(((JSONObject) e.getValue()).getString("list"))) {
                return e.getKey();
            }
        }
        return null;
    }

    public List<String> plugins(String formId) {
        JSONObject form = form(formId);
        if (form == null || !form.containsKey("plugins")) {
            return Collections.emptyList();
        }
        return new ArrayList<>(form.getJSONArray("plugins").toJavaList(String.class));
    }

    /** The entity a form's data model holds: the list's bill, the named entity, or the form id. */
    public String entityOf(String formId) {
        JSONObject form = form(formId);
        if (form == null) {
            return formId;
        }
        if (form.containsKey("list")) {
            return form.getString("list");
        }
        return form.containsKey("entity") ? form.getString("entity") : formId;
    }

    /** The entity that a reference field of an entity points to, or null. */
    public String refEntity(String entity, String field) {
        JSONObject meta = entity == null ? null : entities.getJSONObject(entity);
        if (meta == null || !meta.containsKey("refs")) {
            return null;
        }
        return meta.getJSONObject("refs").getString(field);
    }

    /** The type of a field of an entity ("date", "boolean", "multi") given in its "types", or null. */
    public String type(String entity, String field) {
        JSONObject meta = entity == null ? null : entities.getJSONObject(entity);
        return meta == null || !meta.containsKey("types") ? null : meta.getJSONObject("types").getString(field);
    }

    /** The entry ("entity.entry") whose rows are the records of an entity, or null. */
    public String rowsOf(String entity) {
        JSONObject meta = entity == null ? null : entities.getJSONObject(entity);
        return meta == null ? null : meta.getString("rowsOf");
    }

    /** The values a new record of the entity starts with. */
    public JSONObject defaults(String entity) {
        JSONObject meta = entity == null ? null : entities.getJSONObject(entity);
        return meta == null || !meta.containsKey("defaults") ? new JSONObject() : meta.getJSONObject("defaults");
    }

    /** The name of a form operation, the key when the metadata names none. */
    public String operationName(String formId, String key) {
        JSONObject form = form(formId);
        return form == null || !form.containsKey("operations") ? key
                : form.getJSONObject("operations").getOrDefault(key, key).toString();
    }

    /** The entry table of an entity that holds the field, or null. */
    public String entryOf(String entity, String field) {
        JSONObject meta = entity == null ? null : entities.getJSONObject(entity);
        if (meta == null || !meta.containsKey("entries")) {
            return null;
        }
        for (Map.Entry<String, Object> entry : meta.getJSONObject("entries").entrySet()) {
            if (((List<?>) entry.getValue()).contains(field)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The control metadata of a form: a type name, or an object with "type" and its settings. */
    public JSONObject control(String formId, String key) {
        JSONObject form = form(formId);
        if (form == null || !form.containsKey("controls")) {
            return null;
        }
        Object declared = form.getJSONObject("controls").get(key);
        if (declared instanceof String) {
            JSONObject typed = new JSONObject();
            typed.put("type", declared);
            return typed;
        }
        return (JSONObject) declared;
    }

    /** The forms embedded in a form's containers: container key to form id. */
    public JSONObject embeds(String formId) {
        JSONObject form = form(formId);
        return form == null || !form.containsKey("embeds") ? new JSONObject() : form.getJSONObject("embeds");
    }
}
