// Stand-in for the host platform's list view: a form view with selected rows and selected main orgs.
package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    List<Long> getSelectedMainOrgIds();

    ListSelectedRowCollection getSelectedRows();
}
