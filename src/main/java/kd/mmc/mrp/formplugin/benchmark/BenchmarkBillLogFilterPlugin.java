/*
 * Presets the calculation-log filter on the benchmark result list. A log id passed in by the
 * opening form takes priority. Otherwise the filter falls back to the newest successful benchmark
 * calculation. When neither exists, the filter keeps its normal default.
 */
package kd.mmc.mrp.formplugin.benchmark;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 最新计算结果
 */
public class BenchmarkBillLogFilterPlugin extends AbstractListPlugin {

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		FilterColumn filterColumn = args.getFilterColumn("logid.id");
		// The opener may pass "fromlog_id". A null, zero or negative value falls through to the
		// latest-log lookup.
		Long fromlog_id = this.getView().getFormShowParameter().getCustomParam("fromlog_id");
		
		if (fromlog_id != null && fromlog_id > 0)
		{
			List<Object> defaultValues = new ArrayList<>(1);
			// The default value is stored as a string of the id, so both branches write the same
			// kind of value into "logid.id".
			defaultValues.add(String.valueOf(fromlog_id));
			filterColumn.setDefaultValues(defaultValues);
			return;
		}else{
			// 默认取最近一次计算成功的标杆料计算日志
			QFilter defaultQFilter = new QFilter("runtype", "=", "BENCHMARK");
			QFilter defaultSucQFilter = new QFilter("calculatestatus", "=", "A");
			// Only runtype BENCHMARK logs with calculatestatus "A" are used, sorted by id
			// descending and limited to one row, so the highest id wins. An empty result leaves
			// the filter without a default.
			DynamicObjectCollection query = QueryServiceHelper.query("mrp_benchmark_log", "id",
					new QFilter[] { defaultQFilter, defaultSucQFilter }, "id desc", 1);
			if (!query.isEmpty()) {
				List<Object> defaultValues = new ArrayList<>(1);
				defaultValues.add(query.get(0).getString("id"));
				filterColumn.setDefaultValues(defaultValues);
			}
		}

		super.filterContainerInit(args);
	}

}
