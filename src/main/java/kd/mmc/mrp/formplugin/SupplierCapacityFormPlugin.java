/*
 * Limits the calendar pickers on the supplier capacity form to calendars that the chosen creating
 * organization may use. Both the header and entry calendar fields send their lookup event to the
 * same handler. That handler requires a creating organization to be set first.
 */
package kd.mmc.mrp.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 供应商产能表单插件
 */
public class SupplierCapacityFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {
		// Both fields share one listener, so the header "calendar" and the entry "entrycalendar"
		// pickers get the same organization filter.
		BasedataEdit edit = this.getControl("calendar");
		edit.addBeforeF7SelectListener(this);
		edit = this.getControl("entrycalendar");
		edit.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// Without a creating organization there is nothing to filter by, so the lookup is
		// cancelled and a tip is shown instead of an unfiltered list.
		if (this.getModel().getValue("createorg") == null) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请先录入“创建组织”。", "SupplierCapacityFormPlugin_0", "mmc-mrp-formplugin"));
			evt.setCancel(true);
		} else {
			ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
			DynamicObject org = (DynamicObject) this.getModel().getValue("createorg");
			// Adds the base-data sharing filter for mpdm_calendar, keyed on the organization's id,
			// to the picker's list filter.
			param.getListFilterParameter().getQFilters()
					.add(BaseDataServiceHelper.getBaseDataFilter("mpdm_calendar", org.getLong("id")));
		}
	}
}
