// Stand-in for the host platform's report cache manager: query parameters kept per page in memory.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class ReportCacheManager {
    private static final ReportCacheManager INSTANCE = new ReportCacheManager();
    private final Map<String, ReportQueryParam> params = new HashMap<>();

    public static ReportCacheManager getInstance() {
        return INSTANCE;
    }

    public IReportCache getCache() {
        return new IReportCache() {
            public void setReportQueryParam(String pageId, ReportQueryParam param) {
                params.put(pageId, param);
            }

            public ReportQueryParam getReportQueryParam(String pageId) {
                return params.get(pageId);
            }
        };
    }
}
