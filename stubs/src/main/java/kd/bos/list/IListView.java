/*
 * Stand-in for the host platform's list view: the rows of a bill, the selection and the focus row.
 */
package kd.bos.list;

import java.util.List;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    Object getFocusRowPkId();

    List<Long> getSelectedMainOrgIds();
}
