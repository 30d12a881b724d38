// Stand-in for the host platform's base of report form plug-ins, with the report's query events.
package kd.bos.report.plugin;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.IReportView;

public class AbstractReportFormPlugin extends AbstractFormPlugin {
    @Override
    public IReportView getView() {
        return (IReportView) super.getView();
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }
}
