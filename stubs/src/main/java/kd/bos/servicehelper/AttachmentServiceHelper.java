/*
 * Stand-in for the host platform's attachment service. The attachments of a record's panel are
 * kept in the in-memory store as "bos_attachment" records: the form id ("formid"), the record's
 * id ("pk"), the panel key ("panel") and the panel entry's own values (uid, name, url, size, ...);
 * an entry read back names its record as "billPkId".
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Host;
import kd.bos.stub.Values;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class AttachmentServiceHelper {
    private static final String ENTITY = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    /** The entries of the record's panel, in the order they were stored. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panel) {
        List<Map<String, Object>> out = new ArrayList<>();
        QFilter[] filters = {new QFilter("formid", "=", formId), new QFilter("pk", "=", Values.normalizeId(pk)),
            new QFilter("panel", "=", panel)};
        for (DynamicObject record : Host.current().store().query(ENTITY, filters, null)) {
            Map<String, Object> entry = new LinkedHashMap<>(record.values());
            entry.keySet().removeIf(k -> "id".equals(k) || "formid".equals(k) || "pk".equals(k) || "panel".equals(k));
            entry.put("billPkId", Values.isEmptyId(pk) ? "" : String.valueOf(Values.normalizeId(pk)));
            out.add(entry);
        }
        return out;
    }

    /** Stores the entries as attachments of the record's panel. */
    public static void upload(String formId, Object pk, String panel, List<Map<String, Object>> attachments) {
        for (Map<String, Object> entry : attachments) {
            DynamicObject record = new DynamicObject(ENTITY);
            record.set("formid", formId);
            record.set("pk", Values.normalizeId(pk));
            record.set("panel", panel);
            entry.forEach(record::set);
            record.values().remove("id");
            Host.current().store().put(ENTITY, record);
        }
    }

    /** Removes the record's attachment with that uid. */
    public static void remove(String formId, Object pk, Object uid) {
        new HRBaseServiceHelper(ENTITY).deleteByFilter(new QFilter[]{new QFilter("formid", "=", formId),
            new QFilter("pk", "=", Values.normalizeId(pk)), new QFilter("uid", "=", uid)});
    }

    /** Removes all the record's attachments. */
    public static void remove(String formId, Object pk) {
        new HRBaseServiceHelper(ENTITY).deleteByFilter(new QFilter[]{new QFilter("formid", "=", formId),
            new QFilter("pk", "=", Values.normalizeId(pk))});
    }

    /**
     * Moves the temp files of the entries (panel key to entries) into file storage and stores them as
     * attachments of the record's panels; returns one row per file (ffileid, fattachmentname, fnumber).
     */
    @SuppressWarnings("unchecked")
    public static DynamicObjectCollection saveTempAttachments(String formId, Object pk, String appId,
                                                              Map<String, Object> attachments) {
        DynamicObjectCollection rows = new DynamicObjectCollection(ENTITY);
        RequestContext context = RequestContext.get();
        for (Map.Entry<String, Object> panel : attachments.entrySet()) {
            for (Map<String, Object> entry : (List<Map<String, Object>>) panel.getValue()) {
                Map<String, Object> stored = new LinkedHashMap<>(entry);
                String name = String.valueOf(entry.get("name"));
                String path = FileNameUtils.getAttachmentFileName(context.getTenantId(), context.getAccountId(),
                        entry.get("uid"), name);
                stored.put("url", FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, path,
                        CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream((String) entry.get("url")))));
                upload(formId, pk, panel.getKey(), Collections.singletonList(stored));
                DynamicObject row = rows.addNew();
                row.set("ffileid", stored.get("url"));
                row.set("fattachmentname", name);
                row.set("fnumber", entry.get("uid"));
            }
        }
        return rows;
    }
}
