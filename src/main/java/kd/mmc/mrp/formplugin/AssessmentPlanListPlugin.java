/*
 * Hides one fixed record from the assessment plan list by adding an id-inequality filter after the
 * inherited list filters.
 */
package kd.mmc.mrp.formplugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 物料供应评估方案单据列表插件
 */
public class AssessmentPlanListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.addCustomQFilter(new QFilter("id", "!=", 2157497166455669760L));
    }

}
