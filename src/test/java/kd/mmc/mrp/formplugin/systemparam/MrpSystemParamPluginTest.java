/*
 * Tests MrpSystemParamPlugin on the mrp_sysparam form, opened with a bos_appparam page as parent
 * whose orgfield holds a fresh org. The plugin reads the org from that parent page. Clicking
 * fieldname opens a field picker whose tree arrives as JSON, and closing the picker writes back
 * both a caption path and the chosen tag. Clicking supdem_range opens a range bill for the org,
 * whose save fills the range id and caption. The material group standard lookup only lists records
 * created by the parent's org.
 */
package kd.mmc.mrp.formplugin.systemparam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.supdem.SupDemRangeNewFormPlugin;

/** The MRP system parameter form opened from a page with an org, run through the stand-in host. */
class MrpSystemParamPluginTest {
    private DynamicObject org;
    private FormView form;

    @BeforeEach
    void open() {
        Store.reset();
        org = Store.insert("bos_org", "name", "Plant A");
        // The parent's plugin adds no behaviour, so only the orgfield value set next can affect
        // the form under test.
        FormView page = FormView.open("bos_appparam", new AbstractFormPlugin());
        page.setValue("orgfield", org.getPkValue());
        form = open(page);
    }

    @Test
    void fieldChoiceComesBackAsCaptionAndTag() {
        // Before any choice the field shows an entry caption and a field caption joined by a dot.
        assertEquals("物料明细.交货日期", value("fieldname"));
        form.click("fieldname");
        FormShowParameter picker = last();
        assertEquals("msplan_billfieldselect", picker.getFormId());
        // The picker receives the field tree as JSON in the custom parameter treenodes, with the
        // bill at the root, entries as its children and fields under each entry, each node holding
        // an id and a text.
        JSONObject root = JSON.parseObject(picker.getCustomParam("treenodes"));
        assertEquals("pm_purorderbill", root.getString("name"));
        JSONObject entry = child(root, "billentry");
        assertEquals("数量", child(entry, "qty").getString("text"));
        // the fields come in their declared order
        assertEquals(Arrays.asList("material", "qty", "deliverydate"), entry.getJSONArray("children").stream()
            .map(n -> ((JSONObject) n).getString("id")).collect(Collectors.toList()));

        // Closing the picker with the tag qty makes the plugin turn it back into the caption path
        // for fieldname and store the raw tag in fieldtag.
        form.closeShownForm(picker, "qty");
        assertEquals("物料明细.数量", value("fieldname"));
        assertEquals("qty", value("fieldtag"));
    }

    @Test
    void rangeIsCreatedForTheOrgThenEdited() {
        form.click("supdem_range");
        BillShowParameter created = last();
        assertEquals(OperationStatus.ADDNEW, created.getStatus());
        assertEquals(org.getPkValue().toString(), created.getCustomParam("org"));
        // The range bill opens with this form as its parent, so its save reaches back here and
        // sets supdem_range_id and the caption, which is the bill number and the org name joined
        // by a dash.
        FormView range = FormView.open(created, new SupDemRangeNewFormPlugin(), form);
        range.setValue("billno", "R-1");
        range.doOperation("save");
        Object id = range.getModel().getDataEntity().getPkValue();
        assertEquals(id, value("supdem_range_id"));
        assertEquals("R-1-Plant A", value("supdem_range"));

        // Clearing the shown text resets the hidden id to the long 0, not null.
        form.setValue("supdem_range", "");
        assertEquals(0L, value("supdem_range_id"));

        // Once an id is held, the same click opens that range in EDIT rather than ADDNEW, and the
        // stored id and caption stay as they were.
        form.click("supdem_range");
        BillShowParameter edited = last();
        assertEquals(OperationStatus.EDIT, edited.getStatus());
        assertEquals(id, edited.getPkId());
        assertEquals(id, value("supdem_range_id"));
        assertEquals("R-1-Plant A", value("supdem_range"));
    }

    @Test
    void materialGroupStandardLookupIsFilteredByParentOrg() {
        Store.insert("bd_materialgroupstandard", "number", "A", "createorg", org.getPkValue());
        Store.insert("bd_materialgroupstandard", "number", "NONE", "createorg", 0L);
        assertEquals(Collections.singletonList("A"), lookup(form));
        // With no parent page there is no org, so only the standard with createorg 0 is listed.
        assertEquals(Collections.singletonList("NONE"), lookup(open(null)));
    }

    private static FormView open(FormView parent) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("mrp_sysparam");
        return FormView.open(p, new MrpSystemParamPlugin(), parent);
    }

    private static List<String> lookup(FormView view) {
        return FormView.lookupRows(view.openLookup("materialgroupstandard")).stream().map(r -> r.getString("number")).collect(Collectors.toList());
    }

    private static JSONObject child(JSONObject node, String id) {
        // findFirst().get() throws NoSuchElementException when no child has the id, which fails
        // the test.
        return node.getJSONArray("children").stream().map(JSONObject.class::cast).filter(n -> id.equals(n.getString("id"))).findFirst().get();
    }

    private Object value(String key) {
        return form.getModel().getValue(key);
    }

    @SuppressWarnings("unchecked")
    private <T extends FormShowParameter> T last() {
        // The unchecked cast only fails at the caller's assignment, so asking for a
        // BillShowParameter when a plain FormShowParameter was shown throws ClassCastException
        // there.
        return (T) form.shownForms.get(form.shownForms.size() - 1);
    }
}
