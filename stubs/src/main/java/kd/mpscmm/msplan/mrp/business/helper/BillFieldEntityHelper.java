// Stand-in for the planning app's bill field tree helper: field nodes and full field captions of an entity, built
// from the plain metadata. Header fields get no parent; an entry's fields hang under the entry's node.
package kd.mpscmm.msplan.mrp.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

public class BillFieldEntityHelper {
    private static final String PK = "id";
    private static final String PK_CAPTION = "ID";

    /**
     * The primary key's node when asked for, then one node per declared field (id and name: the field key, text: its
     * caption); an entry gives its own node followed by its fields' nodes. Every declared field of the plain metadata
     * is stored, so onlyPhysicsField leaves none out.
     */
    public static List<TreeNode> buildFldTreeNodes(BillTreeBuildParameter parameter) {
        MainEntityType type = parameter.getMainType();
        List<TreeNode> nodes = new ArrayList<>();
        if (parameter.isIncludePKField()) {
            nodes.add(new TreeNode(PK, PK, PK_CAPTION));
        }
        for (IDataEntityProperty p : type.getProperties().values()) {
            nodes.add(new TreeNode(p.getName(), p.getName(), p.getCaption()));
            DynamicObjectType entry = type.getEntries().get(p.getName());
            if (entry != null) {
                for (IDataEntityProperty f : entry.getProperties().values()) {
                    TreeNode node = new TreeNode(f.getName(), f.getName(), f.getCaption());
                    node.setParentid(p.getName());
                    nodes.add(node);
                }
            }
        }
        return nodes;
    }

    /** The caption of a field, "entry caption.field caption" for an entry's field; an unknown id is returned as is. */
    public static String buildPropFullCaption(MainEntityType mainType, String fieldId) {
        String entry = mainType.findEntryOf(fieldId);
        if (entry != null) {
            return mainType.findProperty(entry).getCaption() + "." + mainType.getEntries().get(entry).findProperty(fieldId).getCaption();
        }
        IDataEntityProperty p = mainType.findProperty(fieldId);
        return p != null ? p.getCaption() : PK.equals(fieldId) ? PK_CAPTION : fieldId;
    }
}
