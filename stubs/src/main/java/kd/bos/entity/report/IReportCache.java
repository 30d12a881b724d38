// Stand-in for the host platform's report cache.
package kd.bos.entity.report;

public interface IReportCache {
    void setReportQueryParam(String pageId, ReportQueryParam param);

    ReportQueryParam getReportQueryParam(String pageId);
}
