// Stand-in for the host platform's report query parameter: custom parameters of a report query.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class ReportQueryParam {
    private final Map<String, Object> customParam = new HashMap<>();

    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
