// Stand-in for the host platform's parameter of a bill field tree: the entity and which fields to include.
package kd.bos.designer.botp;

import kd.bos.entity.MainEntityType;

public class BillTreeBuildParameter {
    private final MainEntityType mainType;
    private boolean includePKField;
    private boolean onlyPhysicsField;

    public BillTreeBuildParameter(MainEntityType mainType) {
        this.mainType = mainType;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
        this.onlyPhysicsField = onlyPhysicsField;
    }
}
