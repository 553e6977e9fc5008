/*
 * Stand-in for the host platform's form view. It records what a person would see (each line goes
 * to the host's output, prefixed with the form id), links parent and child pages, runs the open
 * events of a form's plug-ins and runs operations: beforeDoOperation, the operation, then
 * afterDoOperation, synchronously.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Host;
import kd.bos.stub.Metadata;
import kd.bos.stub.Values;

public class FormView implements IFormView {
    protected final String formKey;
    protected final FormShowParameter parameter;
    protected final AbstractFormDataModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final FormView parent;
    private final List<FormView> children = new ArrayList<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Object[]> confirms = new LinkedHashMap<>();
    private final Map<String, List<Object>> listeners = new LinkedHashMap<>();
    private final Set<String> embedded = new HashSet<>();
    private Object returnData;
    private boolean closed;
    private OperationStatus shownStatus;

    protected FormView(String formKey, FormShowParameter parameter, FormView parent) {
        this.formKey = formKey;
        this.parameter = parameter;
        this.parent = parent;
        this.model = new AbstractFormDataModel(Metadata.get().entityOf(formKey));
        this.model.setChangeListener(args -> fire(p -> p.propertyChanged(args)));
        Host.current().pages().put(parameter.getPageId(), this);
    }

    /** Creates the view a show parameter asks for: a list view for a list, else a form view. */
    public static FormView create(FormShowParameter parameter, FormView parent) {
        String formKey = parameter.getFormId();
        if (parameter instanceof ListShowParameter) {
            String listForm = Metadata.get().listFormOf(((ListShowParameter) parameter).getBillFormId());
            formKey = listForm == null ? formKey : listForm;
        }
        return Metadata.get().form(formKey) != null && Metadata.get().form(formKey).containsKey("list")
                ? new ListView(formKey, parameter, parent) : new FormView(formKey, parameter, parent);
    }

    /** Instantiates the plug-ins that the metadata names for the form, and the extra ones given. */
    public void loadPlugins(List<String> extra) {
        List<String> names = new ArrayList<>(Metadata.get().plugins(formKey));
        names.addAll(extra);
        for (String name : names) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load plug-in " + name, e);
            }
        }
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /**
     * Every client effect of this stub, from notifications to titles and visibility, becomes a
     * printed line on the host output, where the platform renders it on the client.
     */
    public void print(String line) {
        Host.current().print("[" + formKey + "] " + line);
    }

    /** Runs the events a host runs when it opens the form; false when a business error stops it. */
    public boolean open() {
        try {
            PreOpenFormEventArgs pre = new PreOpenFormEventArgs(this, parameter);
            fire(p -> p.preOpenForm(pre));
            shownStatus = parameter.getStatus();
            print("open " + parameter.getStatus() + (parameter.getCaption() == null ? "" : " caption: " + parameter.getCaption()));
            fire(p -> p.registerListener(new EventObject(this)));
            loadData();
            bindData();
            return true;
        } catch (KDBizException e) {
            print("error: " + e.getMessage());
            return false;
        }
    }

    protected void loadData() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject stored = Values.isEmptyId(pk) ? null : Host.current().store().find(model.getEntityName(), pk);
        if (stored != null) {
            model.setDataEntity(stored);
            fire(p -> p.afterLoadData(new EventObject(this)));
        } else {
            DynamicObject created = new DynamicObject(model.getEntityName());
            Metadata.get().defaults(model.getEntityName()).forEach((k, v) -> created.set(k, Values.fromJson(v, null)));
            model.setDataEntity(created);
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        }
        model.setDataChanged(false);
    }

    protected void bindData() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        for (Map.Entry<String, Object> embed : Metadata.get().embeds(formKey).entrySet()) {
            // a refresh binds again but keeps the forms already shown in the containers
            if (embedded.add(embed.getKey())) {
                showEmbed(embed.getKey(), embed.getValue());
            }
        }
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    /**
     * Shows a form in a container of this page, after the plug-ins' beforeShowEmbedForm. An embed
     * given as {"form", "where": [field, path]} shows the records whose field equals this page's
     * value at the path: a list lists them, a form opens the first (a new record when none).
     */
    private void showEmbed(String container, Object embed) {
        JSONObject spec = embed instanceof JSONObject ? (JSONObject) embed : new JSONObject();
        String formId = embed instanceof JSONObject ? spec.getString("form") : (String) embed;
        List<String> where = spec.containsKey("where") ? spec.getJSONArray("where").toJavaList(String.class) : null;
        QFilter match = where == null ? null : new QFilter(where.get(0), "=", model.getDataEntity().getLong(where.get(1)));
        String billFormId = Metadata.get().form(formId) == null ? null : Metadata.get().form(formId).getString("list");
        FormShowParameter child;
        if (billFormId != null) {
            child = new ListShowParameter();
            ((ListShowParameter) child).setBillFormId(billFormId);
            if (match != null) {
                ((ListShowParameter) child).getListFilterParameter().getQFilters().add(match);
            }
        } else {
            child = new BillShowParameter();
            child.setFormId(formId);
            child.setStatus(parameter.getStatus());
            List<DynamicObject> found = match == null ? new ArrayList<>()
                    : Host.current().store().query(Metadata.get().entityOf(formId), new QFilter[]{match}, null);
            ((BillShowParameter) child).setPkId(found.isEmpty() ? null : found.get(0).getPkValue());
        }
        child.getOpenStyle().setShowType(ShowType.InContainer);
        child.getOpenStyle().setTargetKey(container);
        child.setPageId(Host.current().nextPageId());
        BeforeShowEmbedFormEvent event = new BeforeShowEmbedFormEvent(this, child);
        fire(p -> p.beforeShowEmbedForm(event));
        if (event.isCancel()) {
            return;
        }
        print("embed " + formId + " in " + container
                + (child.getCustomParams().isEmpty() ? "" : " params " + Values.toJson(child.getCustomParams())));
        openChild(child);
    }

    /** The stand-in's own: registers a listener of one kind ("click", "item", "beforeF7", ...) on a control. */
    public void listen(String kind, String key, Object listener) {
        List<Object> list = listeners.computeIfAbsent(kind + ":" + key, k -> new ArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** The stand-in's own: the listeners of one kind registered on a control. */
    @SuppressWarnings("unchecked")
    public <T> List<T> listeners(String kind, String key) {
        return new ArrayList<>((List<T>) (List<?>) listeners.getOrDefault(kind + ":" + key, new ArrayList<>()));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return model.getEntityName();
    }

    public String getFormKey() {
        return formKey;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.current().pages().get(pageId);
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        // This stub returns the same parent, with its plug-ins, where the platform gives a view of
        // the parent without loading its plug-ins.
        return parent;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    public List<FormView> getChildren() {
        return children;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                if (value == null) {
                    cache.remove(key);
                } else {
                    cache.put(key, value);
                }
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    /** The stand-in's own: the page's server-side cache has expired and is empty again. */
    public void expire() {
        cache.clear();
        print("page cache expired");
    }

    /**
     * Creates controls by the type the metadata names; reference fields default to BasedataEdit.
     * A key the metadata does not name is first offered to the plug-ins' onGetControl; a form the
     * metadata does not know has no layout, so it then has no such control (null).
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            JSONObject meta = Metadata.get().control(formKey, key);
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            if (meta == null) {
                fire(p -> p.onGetControl(args));
            }
            if (args.getControl() == null && Metadata.get().form(formKey) == null) {
                return null;
            }
            control = args.getControl() != null ? args.getControl() : newControl(key, meta);
            controls.put(key, control);
            if (control instanceof Container && meta != null && meta.containsKey("items")) {
                for (Object item : meta.getJSONArray("items")) {
                    ((Container) control).getItems().add(getControl((String) item));
                }
            }
        }
        return (T) control;
    }

    private Control newControl(String key, JSONObject meta) {
        String type = meta != null ? meta.getString("type")
                : Metadata.get().refEntity(model.getEntityName(), key) != null ? "BasedataEdit" : "Control";
        for (String pkg : new String[]{"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.",
            "kd.bos.form.cardentry."}) {
            try {
                Control control = (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                control.bind(key, this);
                return control;
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("unknown control type " + type);
    }

    /** The page cache, and a client proxy that prints the control methods run on the client. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) getPageCache();
        }
        if (type == IClientViewProxy.class) {
            return (T) new IClientViewProxy() {
                @Override
                public void invokeControlMethod(String key, String method, Object... args) {
                    print("invoke " + key + " " + method + " " + Values.toJson(args));
                    Control control = getControl(key);
                    if ("insertText".equals(method) && control instanceof RichTextEditor) {
                        ((RichTextEditor) control).insertText(String.valueOf(args[0]));
                    }
                }

                @Override
                public void setFieldProperty(String key, String property, Object value) {
                    print("field " + key + " " + property + ": " + Values.toJson(value));
                }
            };
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }

    /** The form's root container; it holds every control the metadata declares for the form. */
    @Override
    public Control getRootControl() {
        Container root = new Container();
        root.bind(formKey, this);
        JSONObject declared = Metadata.get().form(formKey) == null ? null : Metadata.get().form(formKey).getJSONObject("controls");
        for (String key : declared == null ? new JSONObject().keySet() : declared.keySet()) {
            root.getItems().add(getControl(key));
        }
        return root;
    }

    /** The stand-in's own: the control metadata of this form. */
    public JSONObject controlMeta(String key) {
        return Metadata.get().control(formKey, key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        print("visible " + visible + ": " + String.join(",", keysOf(keys)));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        print("enable " + enable + ": " + String.join(",", keysOf(keys)));
    }

    private static List<String> keysOf(String[] keys) {
        List<String> out = new ArrayList<>();
        for (String key : keys == null ? new String[0] : keys) {
            out.add(String.valueOf(key));
        }
        return out;
    }

    @Override
    public void updateView() {
    }

    /** Redrawing a container lists again the rows of the list shown in it. */
    @Override
    public void updateView(String key) {
        for (FormView child : children) {
            if (child instanceof ListView && !child.closed && key.equals(child.parameter.getOpenStyle().getTargetKey())) {
                ((ListView) child).loadRows();
            }
        }
    }

    /** Prints the control's new settings, e.g. the items of a panel. */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        print("metadata " + key + ": " + Values.toJson(config));
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            print("op " + operateKey + ": cancelled");
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        // This stub does not run the operation's validators or services: success, message and
        // errors come from the scenario's outcome for this entity and key.
        OperationResult result = Host.current().outcome(model.getEntityName(), operateKey, option);
        if (result.isSuccess() && !"true".equals(option.getVariableValue("onlyvalidate", ""))) {
            runOperation(operateKey, result);
        }
        print("op " + operateKey + ": " + (result.isSuccess() ? "success" : "failed")
                + (result.getMessage() == null ? "" : " " + result.getMessage()));
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        return result;
    }

    /**
     * The operation itself, once the scenario's outcome lets it run: save (with the page's unsaved
     * attachments), delete, refresh or close; any other reports the record it ran on. Then the
     * outcome's writes are set, over what the operation stored and on the page's own record.
     */
    protected void runOperation(String operateKey, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        switch (operateKey) {
            case "save":
            case "submit":
                Object pk = Host.current().store().put(model.getEntityName(), data);
                result.getSuccessPkIds().add(pk);
                attachmentPanels().forEach(panel -> panel.save(pk));
                model.setDataChanged(false);
                break;
            case "delete":
                Host.current().store().remove(model.getEntityName(), data.getPkValue());
                result.getSuccessPkIds().add(data.getPkValue());
                break;
            case "refresh":
                refresh();
                break;
            case "close":
                close(true);
                break;
            default:
                if (!Values.isEmptyId(data.getPkValue())) {
                    result.getSuccessPkIds().add(Values.normalizeId(data.getPkValue()));
                }
                break;
        }
        Host.current().writes(model.getEntityName(), operateKey, data);
    }

    /**
     * Reloads the stored record, when there is one, and binds again, in the show parameter's status;
     * the attachment panels then show what they hold.
     */
    protected void refresh() {
        if (shownStatus != parameter.getStatus()) {
            setStatus(parameter.getStatus());
        }
        DynamicObject stored = Values.isEmptyId(model.getDataEntity().getPkValue()) ? null
                : Host.current().store().find(model.getEntityName(), model.getDataEntity().getPkValue());
        if (stored != null) {
            model.setDataEntity(stored);
            fire(p -> p.afterLoadData(new EventObject(this)));
        }
        bindData();
        attachmentPanels().forEach(AttachmentPanel::show);
    }

    /** The attachment panels the metadata declares for the form. */
    private List<AttachmentPanel> attachmentPanels() {
        List<AttachmentPanel> panels = new ArrayList<>();
        for (Control control : ((Container) getRootControl()).getItems()) {
            if (control instanceof AttachmentPanel) {
                panels.add((AttachmentPanel) control);
            }
        }
        return panels;
    }

    @Override
    public void sendFormAction(IFormView view) {
        // This stub only prints the target's form key, where the platform sends the other view's
        // pending client actions along with this response.
        print("send form action to " + ((FormView) view).formKey);
    }

    @Override
    public void showErrorNotification(String message) {
        print("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        print("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        print("success: " + message);
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        print("field tip " + fieldTip);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        print("operation result: " + (result.isSuccess() ? "success" : "failed")
                + (result.getMessage() == null ? "" : " " + result.getMessage())
                + (result.getErrors().isEmpty() ? "" : " " + result.getErrors()));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        showConfirm(message, detail, options, confirmTypes, listener, buttonNames, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        String id = listener == null ? null : listener.getCallBackId();
        print("confirm " + id + ": " + message + (buttonNames == null ? "" : " buttons " + buttonNames.values()));
        // This stub shows no box and waits for no person: the listener and custom value wait here
        // until answerConfirm supplies the answer.
        confirms.put(id, new Object[]{listener, customValue});
    }

    /** The stand-in's own: answers the pending confirm with that callback id. */
    public void answerConfirm(String callBackId, MessageBoxResult answer) {
        Object[] pending = confirms.remove(callBackId);
        if (pending == null) {
            throw new IllegalStateException("no confirm " + callBackId + " is shown on " + formKey);
        }
        ConfirmCallBackListener listener = (ConfirmCallBackListener) pending[0];
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, callBackId, answer, (String) pending[1]);
        Object target = listener == null ? null : listener.getPlugin();
        if (target instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) target).confirmCallBack(event);
        } else {
            fire(p -> p.confirmCallBack(event));
        }
    }

    /** Shows a form as a child of this page; it opens live when the metadata knows its form. */
    @Override
    public void showForm(FormShowParameter child) {
        CloseCallBack callBack = child.getCloseCallBack();
        String target = child instanceof ListShowParameter ? ((ListShowParameter) child).getBillFormId() : child.getFormId();
        Object pk = child instanceof BillShowParameter ? ((BillShowParameter) child).getPkId() : null;
        print("show form " + target + " " + child.getOpenStyle().getShowType() + " " + child.getStatus()
                + (Values.isEmptyId(pk) ? "" : " pk " + pk)
                + (child.getCustomParams().isEmpty() ? "" : " params " + Values.toJson(child.getCustomParams()))
                + (callBack == null ? "" : " callback " + callBack.getActionId()));
        openChild(child);
    }

    /** A child opens in the app of its opener unless it names its own. */
    private void openChild(FormShowParameter child) {
        if (child.getAppId() == null) {
            child.setAppId(parameter.getAppId());
        }
        child.setParentFormId(parameter.getFormId());
        FormView view = create(child, this);
        children.add(view);
        if (Metadata.get().form(view.formKey) != null) {
            view.loadPlugins(new ArrayList<>());
            view.open();
        }
    }

    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
        shownStatus = status;
        print("status " + status);
    }

    @Override
    public void setFormTitle(LocaleString title) {
        // This stub prints only the title's value for the current locale, where the platform shows
        // the title on the page.
        print("title " + title.getLocaleValue());
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
        print("return data: " + Values.describe(data));
    }

    @Override
    public void close() {
        close(false);
    }

    /** When the user closes the page (the close operation), the host asks about unsaved changes. */
    private void close(boolean byUser) {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (byUser && before.isCheckDataChange() && model.getDataChanged()) {
            print("ask before closing, " + model.getChangeDesc());
        }
        closeWith(returnData);
    }

    /** The stand-in's own: closes the page and hands the return data to the opener's callback. */
    public void closeWith(Object data) {
        closed = true;
        Host.current().pages().remove(getPageId());
        print("closed");
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin())
                    .closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), data));
        }
    }
}
