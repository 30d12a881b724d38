// J6, J7, J8: the adjustment-suggestion report: the last run preselected and queried, a date and a cause edited,
// paging, the lookups, the bill link, a release with one row locked by another user, export and import.
package kd.mmc.mrp.example;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mutex.MutexFactory;
import kd.bos.report.ReportShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.adjust.AdjustSuggestPlugin;

/**
 * Seeds users, a planner group, two calculation runs and three suggestions. It then drives the
 * report through query, edits, paging, links, a release with one row locked, and an export whose
 * file is imported back.
 */
public class AdjustSuggestPluginExample {
    /**
     * 24 × 60 × 60 × 1000 milliseconds, used to place dates whole days from now.
     */
    private static final long DAY = 86400000L;

    public static void run() throws ReflectiveOperationException {
        Store.reset();
        // Alice is the group's operator. Bob exists as a user and as a user-group member but sits
        // in no planner group.
        DynamicObject alice = Store.insert("bos_user", "id", 1L, "name", "Alice");
        Store.insert("bos_user", "id", 2L, "name", "Bob");
        Store.insert("bos_usergroup_user", "id", 2L, "name", "Bob");
        DynamicObject group = Store.newObject("mrp_planoperatorgroup");
        group.set("number", "PLANNERS");
        group.getDynamicObjectCollection("entryentity").addNew().set("operator", alice);
        Store.save(group);
        long now = System.currentTimeMillis();
        // Both runs share plangram 7. MRP-002 starts one day later and is the one the suggestions
        // belong to.
        Store.insert("mrp_caculate_log", "number", "MRP-001", "plangram", 7L, "startdate", new Date(now - 2 * DAY));
        DynamicObject run = Store.insert("mrp_caculate_log", "number", "MRP-002", "plangram", 7L, "startdate", new Date(now - DAY));
        // Each suggestion's billtype points at this entity record, and a purchase order with the
        // same bill number is inserted beside it, so the bill link has a target.
        DynamicObject orders = Store.insert("bos_entityobject", "number", "pm_purorderbill");
        for (int i = 1; i <= 3; i++) {
            Store.insert("pm_purorderbill", "billno", "PO-00" + i);
            // All three suggestions have an origin date five days ahead, so the edits below move
            // one date later and one before today.
            Store.insert("mrp_adjustsuggest", "caculatelog", run, "billno", "PO-00" + i, "billtype", orders,
                "origindate", new Date(now + 5 * DAY), "adjustsuggest", '0');
        }

        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("mrp_adjustsuggestrpt");
        parameter.setCustomParam("formId", "mrp_adjustsuggest");
        FormView report = FormView.open(parameter, new AdjustSuggestPlugin(), null);
        System.out.println("run preselected " + report.getModel().getDataEntity().getString("planno.number"));
        System.out.println("run lookup offers " + FormView.lookupRows(report.openLookup("planno")).size() + " runs; scheduler lookup offers "
            + FormView.lookupRows(report.openLookup("schdulers")).size() + " user(s)");
        report.query();
        grid(report);

        // Row 0 moves ten days ahead, row 1 gets a cause, and row 2 moves to yesterday. The first
        // two stored rows are then printed to show what the edits saved.
        report.setValue("adjustdate", new Date(now + 10 * DAY), 0);
        report.setValue("adjustcause", "supplier late", 1);
        report.setValue("adjustdate", new Date(now - DAY), 2);
        System.out.println("saved " + Store.rows("mrp_adjustsuggest").get(0) + "\nsaved " + Store.rows("mrp_adjustsuggest").get(1));

        report.setValue("pagesize", "2");
        report.click("back");
        System.out.print("page " + report.getModel().getValue("pageindex") + ": ");
        grid(report);
        report.click("head");
        report.hyperLinkClick("entryentitys", "billno", 0, null);

        // As user 2, takes an EDIT data mutex on the second grid row's id. The context is then
        // reset, so the release below runs as another user and finds one of its two selected rows
        // locked.
        RequestContext.set(2L, 100L);
        MutexFactory.createDataMutex().require(String.valueOf(report.getModel().getValue("id", 1)), "mrp", "mrp_adjustsuggest", "EDIT", true);
        RequestContext.reset();
        ((EntryGrid) report.getControl("entryentitys")).selectRows(0, 1);
        report.doOperation("release");
        report.answerConfirm(MessageBoxResult.Yes);

        report.doOperation("export");
        FormView export = dialog(report);
        export.click("btnok");
        System.out.println("export downloads " + export.downloads);
        // The import dialog receives the export's download URL as its attachment, so the exported
        // file is read straight back.
        report.doOperation("import");
        FormView imp = dialog(report);
        Map<String, Object> file = new HashMap<>();
        file.put("url", export.downloads.get(0));
        ((AttachmentPanel) imp.getControl("attachmentpanel")).getAttachmentData().add(file);
        imp.click("btnok");
        System.out.println("import " + imp.notifications + ", closed=" + imp.closed);
        Example.show(report);
    }

    /**
     * Rebuilds the latest form the report showed, with the first plug-in class named in its form
     * configuration, created through its no-argument constructor. It needs the preceding operation
     * to have shown a form.
     */
    private static FormView dialog(FormView report) throws ReflectiveOperationException {
        FormShowParameter shown = report.shownForms.get(report.shownForms.size() - 1);
        String plugin = shown.getFormConfig().getPlugins().get(0).getClassName();
        return FormView.open(shown, (AbstractFormPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance(), report);
    }

    private static void grid(FormView report) {
        report.getModel().getEntryEntity("entryentitys").forEach(r -> System.out.println("row           " + r));
    }
}
