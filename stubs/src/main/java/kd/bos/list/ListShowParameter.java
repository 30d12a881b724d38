// Stand-in for the host platform's show parameter of a list (a lookup list among them).
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Holds the lookup settings as write-only fields; only the filter parameter can be read back.
 */
public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean showApproved;
    private boolean showUsed;
    private long useOrgId;
    private boolean isolationOrg;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public void setUseOrgId(long useOrgId) {
        this.useOrgId = useOrgId;
    }

    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }
}
