/*
 * Stand-in for the host platform's list view. Opening runs setFilter, then lists the bill's stored
 * records that pass the opener's and the plug-ins' filters in the order asked; cells are formatted
 * through packageData and links through billListHyperLinkClick, which opens the row's bill unless a
 * plug-in cancels.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Host;
import kd.bos.stub.Values;

public class ListView extends FormView implements IListView {
    private List<DynamicObject> rows = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private int focus = -1;

    public ListView(String formKey, FormShowParameter parameter, FormView parent) {
        super(formKey, parameter, parent);
    }

    @Override
    public boolean open() {
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(this, parameter);
        fire(p -> p.preOpenForm(pre));
        print("open list of " + getBillFormId());
        fire(p -> p.registerListener(new EventObject(this)));
        loadRows();
        fire(p -> p.afterBindData(new EventObject(this)));
        return true;
    }

    /** Runs setFilter and lists the rows that pass. */
    public void loadRows() {
        SetFilterEvent filter = new SetFilterEvent(this);
        if (parameter instanceof ListShowParameter) {
            filter.getQFilters().addAll(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        }
        fireList(p -> p.setFilter(filter));
        rows = Host.current().store().query(getBillFormId(), filter.getQFilters().toArray(new QFilter[0]),
                filter.getOrderBy());
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            ids.add(row.getPkValue());
        }
        print("rows " + ids + (filter.getQFilters().isEmpty() ? "" : " filters " + filter.getQFilters())
                + (filter.getOrderBy() == null ? "" : " order " + filter.getOrderBy()));
    }

    private void fireList(java.util.function.Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    @Override
    public String getBillFormId() {
        return model.getEntityName();
    }

    @Override
    public Object getFocusRowPkId() {
        return focus < 0 || focus >= rows.size() ? null : rows.get(focus).getPkValue();
    }

    /** The stand-in's own: selects rows by index; the last becomes the focus row. */
    public void select(List<Integer> indexes) {
        selected.clear();
        selected.addAll(indexes);
        focus = indexes.isEmpty() ? -1 : indexes.get(indexes.size() - 1);
    }

    /** The focus row, or null. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focus < 0 || focus >= rows.size() ? null : new ListSelectedRow(rows.get(focus).getPkValue());
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection out = new ListSelectedRowCollection();
        for (int index : selected) {
            out.add(new ListSelectedRow(rows.get(index).getPkValue()));
        }
        return out;
    }

    /** The distinct orgs ("org") of the selected rows. */
    @Override
    public List<Long> getSelectedMainOrgIds() {
        List<Long> out = new ArrayList<>();
        for (int index : selected) {
            long org = rows.get(index).getLong("org_id");
            if (org != 0 && !out.contains(org)) {
                out.add(org);
            }
        }
        return out;
    }

    /** The stand-in's own: formats one cell as the host does, through packageData. */
    public Object packageCell(String column, int row) {
        DynamicObject data = rows.get(row);
        PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(column), data, data.get(column));
        fireList(p -> p.packageData(event));
        print("cell " + column + " row " + row + ": " + event.getFormatValue());
        return event.getFormatValue();
    }

    /** The stand-in's own: a click on a cell link; the host opens the row's bill unless cancelled. */
    public void clickLink(String column, int row) {
        focus = row;
        HyperLinkClickArgs args = new HyperLinkClickArgs(this, column, row);
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setPkId(rows.get(row).getPkValue());
            bill.setStatus(OperationStatus.VIEW);
            bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showForm(bill);
        }
    }

    /** List operations act on the selected rows: delete removes them, refresh lists again; any other reports them. */
    @Override
    protected void runOperation(String operateKey, OperationResult result) {
        if ("delete".equals(operateKey)) {
            for (int index : selected) {
                Host.current().store().remove(getBillFormId(), rows.get(index).getPkValue());
                result.getSuccessPkIds().add(Values.normalizeId(rows.get(index).getPkValue()));
            }
            selected.clear();
        } else if ("refresh".equals(operateKey)) {
            loadRows();
        } else if ("close".equals(operateKey)) {
            close();
        } else {
            for (int index : selected) {
                result.getSuccessPkIds().add(Values.normalizeId(rows.get(index).getPkValue()));
            }
        }
    }
}
