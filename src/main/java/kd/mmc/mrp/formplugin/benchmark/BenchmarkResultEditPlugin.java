/*
 * Restricts the confirmed-benchmark material picker on a benchmark result record. The allowed
 * materials come from the requirement-detail rows of the same calculation log. Those rows must
 * match this record's top material, replacement plan, requirement organization and inter-assist
 * organization. The parent material itself is always added to the allowed set.
 */
package kd.mmc.mrp.formplugin.benchmark;

import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 标杆料计算编辑界面
 *
 */
public class BenchmarkResultEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {
		// Only the "confirmbenchmark" field is registered, though the handler still checks the
		// property name.
		BasedataEdit basedataEdit = this.getView().getControl("confirmbenchmark");
		basedataEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String key = e.getProperty().getName();

		// 确认标杆料-只能选择需求明细中该父件下的物料及父件本身
		if ("confirmbenchmark".equals(key)) {
			List<Long> materialIds = new LinkedList<>();
			// Values are read from the record currently in the form model, including ids of
			// referenced base data.
			DynamicObject dynamicObject = getModel().getDataEntity(false);
			Long logid = dynamicObject.getLong("logid.id");
			Long materialid = dynamicObject.getLong("material.id");
			Long replaceplanid = dynamicObject.getLong("replaceplan.id");
			Long reqorgid = dynamicObject.getLong("reqorg.id");
			Long interassistorgid = dynamicObject.getLong("interassistorg.id");
			// Lists entry materials of mrp_benchmarkdetail_req whose log, top material,
			// replacement plan, requirement organization and inter-assist organization equal this
			// record's values. Entries with material attribute 10020 are excluded.
			DataSet materialDataSet = QueryServiceHelper.queryDataSet("BenchmarkResultEditPlugin", "mrp_benchmarkdetail_req", "entryentity.material",
					new QFilter[] { new QFilter("logid", "=", logid),
							new QFilter("entryentity.topmaterial", "=", materialid),
							new QFilter("entryentity.replaceplan", "=", replaceplanid),
								new QFilter("entryentity.reqorg", "=", reqorgid),
								new QFilter("entryentity.interassistorg", "=", interassistorgid),
							// 排除物料属性为10020的分录
							new QFilter("entryentity.materialattr", "!=", "10020")},
					null);
			// 去除重复值
			materialDataSet = materialDataSet.distinct();
			for (Row row : materialDataSet) {
				materialIds.add(row.getLong("entryentity.material"));
			}
			// The DataSet is closed after iteration to release the query result.
			materialDataSet.close();
			// 父件物料也可以选择
			materialIds.add(materialid);
			// Even if no detail rows match, the list still holds the parent material, so the "in"
			// filter never receives an empty list.
			QFilter filter = new QFilter("id", "in", materialIds);
			e.addCustomQFilter(filter);
		}
	}
}
