/*
 * Restricts the lookup (F7) lists of three base-data fields on the material supply assessment plan
 * form. registerListener hooks this plugin into each field, and beforeF7Select picks its filtering
 * by control key. The two material-type fields are limited to the material group standard in the
 * MRP app parameters of the form's create org. The supply-capacity field is limited to records
 * created by the demand orgs in the org entry.
 */
package kd.mmc.mrp.formplugin;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.param.AppParam;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 物料供应评估方案插件
 */
public class AssessmentMaterialPlanPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        //增加相应字段F7打开前事件监听器
        BasedataEdit base = getControl("materialtype");
        // One plugin instance listens to all three fields, so beforeF7Select must tell them apart
        // by control key.
        base.addBeforeF7SelectListener(this);
        base = getControl("materialtypeonlylt");
        base.addBeforeF7SelectListener(this);
        base = getControl("supplycapacity");
        base.addBeforeF7SelectListener(this);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        if ("materialtype".equals(key) || "materialtypeonlylt".equals(key)) {
            // With no create org chosen yet, nothing is added and the lookup opens without the
            // standard filter.
            if (getModel().getValue("createorg") != null) {
                DynamicObject org = (DynamicObject) getModel().getValue("createorg");
                AppParam appParam = new AppParam("0MBBBZ1L5IAW", org.getLong("id"));
                Map<String, Object> mrpParam = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
                Map<String, Object> materialgroupstandard = (Map<String, Object>) mrpParam.get("materialgroupstandard");
                // Without a configured standard the lookup is cancelled rather than shown
                // unfiltered, after telling the user where to maintain it.
                if (materialgroupstandard == null) {
                    getView().showTipNotification(ResManager.loadKDString("请在“系统参数>制造云>物料需求计划”下维护物料供应评估方案物料分类标准设置。",
                        "AssessmentMaterialPlanPlugin_0", "mmc-mrp-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
                // The flag to include all sub-groups is combined with the equality filter on the
                // standard id below.
                param.setCustomParam("isIncludeAllSub", Boolean.TRUE);
                param.getListFilterParameter().getQFilters().add(new QFilter("standard", "=", materialgroupstandard.get("id")));
                return;
            }
        } else if ("supplycapacity".equals(key)) {
            Set<Object> orgs = new HashSet<>();
            // Rows with an empty demand org are skipped, and the set drops repeated orgs.
            int count = getModel().getEntryRowCount("orgentryentity");
            for (int i = 0; i < count; i++) {
                if (getModel().getValue("entrydemandorg", i) != null) {
                    orgs.add(((DynamicObject) getModel().getValue("entrydemandorg", i)).getPkValue());
                }
            }
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            // Existing filters are cleared first, so only the demand-org filter applies to this
            // lookup.
            param.getListFilterParameter().getQFilters().clear();
            param.getListFilterParameter().getQFilters().add(new QFilter("createorg", "in", orgs));

            return;
        }
    }
}
