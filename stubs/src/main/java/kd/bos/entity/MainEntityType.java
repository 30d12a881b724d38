// Stand-in for the host platform's main entity type of a form or bill.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name, String caption) {
        super(name, caption);
    }
}
