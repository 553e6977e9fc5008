/*
 * Stand-in for the host platform's attachment panel. It shows the record's stored attachments
 * until a person uploads or removes a file; from then on the panel's unsaved entries are kept in
 * the page cache under "TampAttCache" + page id (a JSON object of panel key to entries), so
 * clearing that entry shows the stored attachments again. An uploaded file waits in the temp file
 * cache, its entry's url pointing there; while a file uploads, the page cache holds its name under
 * "UploadingAtt" + page id. Saving the page's record stores its unsaved entries (see {@link #save}).
 * The runner's "upload" and "remove" steps act here.
 */
package kd.bos.form.control;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.cache.CacheFactory;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.BeforeAttachmentUploadEvent;
import kd.bos.form.control.events.BeforeAttachmentUploadListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.stub.Values;

public class AttachmentPanel extends Control {
    public void addUploadListener(UploadListener listener) {
        view().listen("upload", getKey(), listener);
    }

    public void addBeforeUploadListener(BeforeAttachmentUploadListener listener) {
        view().listen("beforeUpload", getKey(), listener);
    }

    /** A fresh copy of the entries the panel shows. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        JSONObject unsaved = unsaved();
        if (unsaved.containsKey(getKey())) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object entry : unsaved.getJSONArray(getKey())) {
                out.add(new LinkedHashMap<>((Map<String, Object>) entry));
            }
            return out;
        }
        Object pk = view().getModel().getDataEntity().getPkValue();
        return Values.isEmptyId(pk) ? new ArrayList<>()
                : AttachmentServiceHelper.getAttachments(view().getEntityId(), pk, getKey());
    }

    /** Shows these entries in the panel. */
    public void bindData(List<Map<String, Object>> data) {
        keep(data);
        show(data);
    }

    /** The stand-in's own: prints the entries the panel shows. */
    public void show() {
        show(getAttachmentData());
    }

    private void show(List<Map<String, Object>> data) {
        view().print("attachments " + getKey() + ": " + data.stream().map(e -> e.get("name") + " " + e.get("uid")).collect(Collectors.joining(", ")));
    }

    /**
     * The stand-in's own: the host saving the page's record keeps the panel's unsaved entries with
     * it: newly uploaded files are stored as the record's attachments the way the attachment
     * service stores temp files, stored ones no longer listed are dropped, and the panel's unsaved
     * entries are cleared. A panel whose plug-in stored it itself has no unsaved entries left.
     */
    public void save(Object pk) {
        JSONObject unsaved = unsaved();
        if (!unsaved.containsKey(getKey())) {
            return;
        }
        List<Map<String, Object>> entries = getAttachmentData();
        List<Object> uids = entries.stream().map(e -> e.get("uid")).collect(Collectors.toList());
        for (Map<String, Object> stored : AttachmentServiceHelper.getAttachments(view().getEntityId(), pk, getKey())) {
            if (!uids.contains(stored.get("uid"))) {
                AttachmentServiceHelper.remove(view().getEntityId(), pk, stored.get("uid"));
            }
        }
        entries.removeIf(e -> !String.valueOf(e.get("url")).contains("tempfile/"));
        AttachmentServiceHelper.saveTempAttachments(view().getEntityId(), pk, view().getFormShowParameter().getAppId(),
                Collections.singletonMap(getKey(), entries));
        unsaved.remove(getKey());
        cache().put("TampAttCache" + view().getPageId(), unsaved.isEmpty() ? null : unsaved.toJSONString());
    }

    /**
     * The stand-in's own: a person uploads a file. The before-upload listeners hear it start; then
     * the file goes to the temp file cache, its entry joins the panel and the upload listeners hear
     * it is done. Phase "begin" only starts the upload, "end" only finishes it.
     */
    public void upload(String name, String content, String phase) {
        if (!"end".equals(phase)) {
            view().print("uploading " + getKey() + ": " + name);
            BeforeAttachmentUploadEvent before = new BeforeAttachmentUploadEvent(this);
            view().<BeforeAttachmentUploadListener>listeners("beforeUpload", getKey()).forEach(l -> l.beforeAttachmentUpload(before));
            cache().put("UploadingAtt" + view().getPageId(), name);
        }
        if ("begin".equals(phase)) {
            return;
        }
        cache().put("UploadingAtt" + view().getPageId(), null);
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name, new ByteArrayInputStream(bytes), 7200);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("uid", "rc-upload-" + url.substring(url.lastIndexOf('-') + 1));
        entry.put("name", name);
        entry.put("url", url);
        entry.put("size", bytes.length);
        entry.put("billPkId", "");
        List<Map<String, Object>> data = getAttachmentData();
        data.add(entry);
        keep(data);
        view().print("uploaded " + getKey() + ": " + name + " as " + entry.get("uid"));
        UploadEvent done = new UploadEvent(this, new Object[]{entry});
        for (UploadListener listener : view().<UploadListener>listeners("upload", getKey())) {
            listener.upload(done);
            listener.afterUpload(done);
        }
    }

    /** The stand-in's own: a person removes the entry with that uid; the upload listeners hear it. */
    public void remove(String uid) {
        List<Map<String, Object>> data = getAttachmentData();
        List<Map<String, Object>> removed = new ArrayList<>();
        data.removeIf(entry -> uid.equals(entry.get("uid")) && removed.add(entry));
        keep(data);
        view().print("removed " + getKey() + ": " + uid);
        UploadEvent event = new UploadEvent(this, removed.toArray());
        view().<UploadListener>listeners("upload", getKey()).forEach(l -> l.afterRemove(event));
    }

    private FormView view() {
        return (FormView) getView();
    }

    private JSONObject unsaved() {
        String text = cache().get("TampAttCache" + view().getPageId());
        return text == null ? new JSONObject(true) : JSON.parseObject(text, Feature.OrderedField);
    }

    private void keep(List<Map<String, Object>> data) {
        JSONObject unsaved = unsaved();
        unsaved.put(getKey(), data);
        cache().put("TampAttCache" + view().getPageId(), unsaved.toJSONString());
    }

    private IPageCache cache() {
        return view().getPageCache();
    }
}
