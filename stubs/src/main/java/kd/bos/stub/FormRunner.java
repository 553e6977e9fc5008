/*
 * Stand-in for the host platform: the form runner. It plays the host's part for one scenario file
 * (JSON): it fills the store, opens the form (after the forms it was opened from), runs the steps
 * a person would take and prints, line by line, what the host shows; at the end the data entity
 * and each store record that changed.
 *
 * Usage: FormRunner scenario.json [more.json ...]
 */
package kd.bos.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public final class FormRunner {
    private FormRunner() {
    }

    public static void main(String[] args) throws IOException {
        for (String file : args) {
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            for (String line : run(json)) {
                System.out.println(line);
            }
        }
    }

    /** Runs one scenario and returns the lines the host showed. */
    public static List<String> run(String scenarioJson) {
        JSONObject scenario = JSON.parseObject(scenarioJson, Feature.OrderedField);
        Host host = Host.reset(scenario.getJSONObject("config"));
        if (scenario.containsKey("user")) {
            host.setUserId(scenario.getLongValue("user"));
        }
        if (scenario.containsKey("org")) {
            host.setOrgId(scenario.getLongValue("org"));
        }
        JSONObject store = scenario.getJSONObject("store");
        if (store != null) {
            for (Map.Entry<String, Object> table : store.entrySet()) {
                for (Object record : (JSONArray) table.getValue()) {
                    host.store().put(table.getKey(), Values.record((JSONObject) record, table.getKey()));
                }
            }
        }
        JSONObject files = scenario.getJSONObject("files");
        if (files != null) {
            for (Map.Entry<String, Object> file : files.entrySet()) {
                host.files().put(file.getKey(), String.valueOf(file.getValue()).getBytes(StandardCharsets.UTF_8));
            }
        }
        host.store().mark();
        FormView view = open(scenario);
        JSONArray steps = scenario.getJSONArray("steps");
        for (Object step : steps == null ? new JSONArray() : steps) {
            try {
                run(view, (JSONArray) step);
            } catch (KDBizException e) {
                host.print("error: " + e.getMessage());
            }
        }
        if (!(view instanceof ListView)) {
            printData(view);
        }
        host.lines().addAll(host.store().changes());
        return new ArrayList<>(host.lines());
    }

    /** Opens the scenario's parents first, then the form as their child. */
    private static FormView open(JSONObject scenario) {
        FormView parent = scenario.containsKey("parent") ? open(scenario.getJSONObject("parent")) : null;
        String form = scenario.getString("form");
        JSONObject meta = Metadata.get().form(form);
        FormShowParameter parameter;
        if (meta != null && meta.containsKey("list")) {
            parameter = new ListShowParameter();
            ((ListShowParameter) parameter).setBillFormId(meta.getString("list"));
        } else {
            parameter = new BillShowParameter();
            ((BillShowParameter) parameter).setPkId(scenario.get("pk"));
        }
        parameter.setFormId(form);
        parameter.setStatus(OperationStatus.valueOf(scenario.getString("status") == null ? "ADDNEW" : scenario.getString("status")));
        parameter.getOpenStyle().setShowType(ShowType.valueOf(scenario.getString("showType") == null
                ? (parent == null ? "MainNewTabPage" : "Modal") : scenario.getString("showType")));
        parameter.setAppId(scenario.containsKey("appId") ? scenario.getString("appId") : "tsrsc");
        parameter.setCheckRightAppId(scenario.getString("checkRightAppId"));
        JSONObject params = scenario.getJSONObject("params");
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                parameter.setCustomParam(e.getKey(), Values.fromJson(e.getValue(), null));
            }
        }
        if (parent != null) {
            parameter.setParentFormId(parent.getFormShowParameter().getFormId());
        }
        FormView view = FormView.create(parameter, parent);
        if (parent != null) {
            parent.getChildren().add(view);
        }
        JSONArray extra = scenario.getJSONArray("plugin");
        view.loadPlugins(extra == null ? new ArrayList<>() : extra.toJavaList(String.class));
        view.open();
        return view;
    }

    /** Runs one step on the view; ["in", formId, step] runs the step in that open child. */
    private static void run(FormView view, JSONArray step) {
        String verb = step.getString(0);
        switch (verb) {
            case "in":
                FormView child = findChild(view, step.getString(1));
                if (child == null) {
                    throw new IllegalStateException("no open child " + step.getString(1));
                }
                run(child, new JSONArray(step.subList(2, step.size())));
                break;
            case "set":
                Object value = Values.fromJson(step.get(2), null);
                if (step.size() > 3) {
                    view.getModel().setValue(step.getString(1), value, step.getIntValue(3));
                } else {
                    view.getModel().setValue(step.getString(1), value);
                }
                break;
            case "click":
                EventObject click = new EventObject(view.getControl(step.getString(1)));
                for (ClickListener listener : view.<ClickListener>listeners("click", step.getString(1))) {
                    listener.click(click);
                }
                break;
            case "item":
                ItemClickEvent item = new ItemClickEvent(view.getControl(step.getString(1)), step.getString(2));
                for (ItemClickListener listener : view.<ItemClickListener>listeners("item", step.getString(1))) {
                    listener.itemClick(item);
                }
                break;
            case "f7":
                f7(view, step.getString(1), step.size() > 2 ? step.getInteger(2) : null);
                break;
            case "pick":
                String field = step.getString(1);
                view.getModel().setValue(field, Values.fromJson(step.get(2), null));
                AfterF7SelectEvent picked = new AfterF7SelectEvent(view.getControl(field));
                for (AfterF7SelectListener listener : view.<AfterF7SelectListener>listeners("afterF7", field)) {
                    listener.afterF7Select(picked);
                }
                break;
            case "op":
                view.invokeOperation(step.getString(1));
                break;
            case "confirm":
                view.answerConfirm(step.getString(1), MessageBoxResult.valueOf(step.getString(2)));
                break;
            case "close":
                closeChild(view, step.getString(1), step.size() > 2 ? step.get(2) : null);
                break;
            case "select":
                List<Integer> rows = new ArrayList<>();
                for (int i = 1; i < step.size(); i++) {
                    rows.add(step.getIntValue(i));
                }
                ((ListView) view).select(rows);
                break;
            case "link":
                ((ListView) view).clickLink(step.getString(1), step.getIntValue(2));
                break;
            case "package":
                ((ListView) view).packageCell(step.getString(1), step.getIntValue(2));
                break;
            case "filter":
                ((ListView) view).loadRows();
                break;
            case "tab":
                TabSelectEvent tab = new TabSelectEvent(view.getControl(step.getString(1)), step.getString(2));
                for (TabSelectListener listener : view.<TabSelectListener>listeners("tab", step.getString(1))) {
                    listener.tabSelected(tab);
                }
                break;
            case "data":
                printData(view);
                break;
            case "status":
                view.print("status now " + view.getFormShowParameter().getStatus());
                break;
            case "upload":
                Object file = step.get(2);
                String name = file instanceof JSONObject ? ((JSONObject) file).getString("name") : (String) file;
                String content = file instanceof JSONObject ? ((JSONObject) file).getString("content") : name;
                ((AttachmentPanel) view.getControl(step.getString(1))).upload(name, content, step.size() > 3 ? step.getString(3) : null);
                break;
            case "expire":
                view.expire();
                break;
            case "tick":
                ((ProgressBar) view.getControl(step.getString(1))).tick();
                Host.current().runJobs();
                break;
            case "remove":
                ((AttachmentPanel) view.getControl(step.getString(1))).remove(step.getString(2));
                break;
            case "addrow":
                String added = step.getString(1);
                view.getModel().createNewEntryRow(added);
                AfterAddRowEventArgs addedRow = new AfterAddRowEventArgs(() -> added);
                view.getPlugins().forEach(p -> p.afterAddRow(addedRow));
                break;
            case "delrow":
                String deleted = step.getString(1);
                view.getModel().getEntryEntity(deleted).remove(step.getIntValue(2));
                AfterDeleteRowEventArgs deletedRow = new AfterDeleteRowEventArgs(() -> deleted);
                view.getPlugins().forEach(p -> p.afterDeleteRow(deletedRow));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static void printData(FormView view) {
        Host.current().print("data " + view.getFormKey() + ": " + Values.toJson(view.getModel().getDataEntity()));
    }

    /** Opens a lookup: its listeners add filters; prints them and the records that may be chosen. */
    private static void f7(FormView view, String field, Integer row) {
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        String entry = Metadata.get().entryOf(model.getEntityName(), field);
        if (entry != null && row != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(view.getControl(field), () -> field);
        for (BeforeF7SelectListener listener : view.<BeforeF7SelectListener>listeners("beforeF7", field)) {
            listener.beforeF7Select(event);
        }
        List<Object> ids = new ArrayList<>();
        String refEntity = Metadata.get().refEntity(model.getEntityName(), field);
        for (DynamicObject choice : Host.current().store().query(refEntity, event.getCustomQFilters().toArray(new QFilter[0]), null)) {
            ids.add(choice.getPkValue());
        }
        view.print("f7 " + field + " filters " + event.getCustomQFilters() + " choices " + ids);
    }

    /** The most recently shown open page of that form (or in that container) below the view, the deepest first. */
    private static FormView findChild(FormView view, String formId) {
        for (int i = view.getChildren().size() - 1; i >= 0; i--) {
            FormView child = view.getChildren().get(i);
            FormView deeper = findChild(child, formId);
            if (deeper != null) {
                return deeper;
            }
            if (!child.isClosed() && (formId.equals(child.getFormKey())
                    || formId.equals(child.getFormShowParameter().getOpenStyle().getTargetKey()))) {
                return child;
            }
        }
        return null;
    }

    /** Closes the open child shown with that close action id; a JSON object returns as Base64. */
    private static void closeChild(FormView view, String actionId, Object returnData) {
        for (int i = view.getChildren().size() - 1; i >= 0; i--) {
            FormView child = view.getChildren().get(i);
            if (!child.isClosed() && child.getFormShowParameter().getCloseCallBack() != null
                    && actionId.equals(child.getFormShowParameter().getCloseCallBack().getActionId())) {
                Object data = returnData instanceof JSONObject
                        ? SerializationUtils.serializeToBase64(new HashMap<>((JSONObject) returnData)) : returnData;
                child.closeWith(data);
                return;
            }
        }
        throw new IllegalStateException("no open child with close action " + actionId);
    }
}
