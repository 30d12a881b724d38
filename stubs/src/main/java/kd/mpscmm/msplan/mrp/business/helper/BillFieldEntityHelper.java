// Stand-in for the planning app's bill field tree helper (filled by the J22 work).
package kd.mpscmm.msplan.mrp.business.helper;

import java.util.List;

import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

public class BillFieldEntityHelper {
    public static List<TreeNode> buildFldTreeNodes(BillTreeBuildParameter parameter) {
        throw new UnsupportedOperationException("J22");
    }

    public static String buildPropFullCaption(MainEntityType mainType, String fieldId) {
        throw new UnsupportedOperationException("J22");
    }
}
