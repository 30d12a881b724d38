// Stand-in for the host platform's show parameter of a report, with its query parameter.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
    private final ReportQueryParam reportQueryParam = new ReportQueryParam();

    public ReportQueryParam getReportQueryParam() {
        return reportQueryParam;
    }
}
