// Stand-in for the module's server-side adjustment suggestion service: releasing a suggestion marks the stored
// mrp_adjustsuggest record released by the current user; a suggestion that is gone or already released is
// refused with an error. The answer holds "success" (the released ids) and "error" (id to message).
package kd.bos.standin.remote;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class IAdjustSuggestService {
    public Map<String, Object> releaseData(List<Long> ids) {
        return release(ids);
    }

    public Map<String, Object> specialMatReleaseData(List<Long> ids) {
        return release(ids);
    }

    public Map<String, Object> specialMatUpdateData(List<Long> ids) {
        return release(ids);
    }

    private Map<String, Object> release(List<Long> ids) {
        List<Long> success = new ArrayList<>();
        Map<Long, String> error = new HashMap<>();
        for (Long id : ids) {
            DynamicObject suggestion = Store.load("mrp_adjustsuggest", id);
            if (suggestion == null) {
                error.put(id, "the suggestion no longer exists");
            } else if (suggestion.getBoolean("releasestatus")) {
                error.put(id, "the suggestion is already released");
            } else {
                suggestion.set("releasestatus", Boolean.TRUE);
                suggestion.set("releases", '1');
                suggestion.set("dealer", RequestContext.get().getCurrUserId());
                suggestion.set("dealdate", new Date());
                Store.save(suggestion);
                success.add(id);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", success);
        result.put("error", error);
        return result;
    }
}
