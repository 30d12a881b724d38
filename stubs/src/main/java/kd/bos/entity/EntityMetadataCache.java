// Stand-in for the host platform's metadata cache. Entity types are read from plain JSON files on the class
// path: mrp-metadata.json (this project's forms and entities) and host-metadata.json (other apps' entities).
// Shape: {"entity": {"caption": "...", "fields": {"field": "type[:Caption]", "entry": {"_caption": "...", ...}},
// "controls": {"key": "ControlClass"}, "filters": ["list filter field"]}}; a type is text, long, int, date, bool,
// decimal, combo, object or the name of the referenced entity.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObjectType;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static JSONObject all;

    public static synchronized MainEntityType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, n -> {
            JSONObject def = metadata().getJSONObject(n);
            MainEntityType t = new MainEntityType(n, def == null ? n : def.getString("caption"));
            if (def != null && def.getJSONObject("fields") != null) {
                fill(t, def.getJSONObject("fields"));
            }
            return t;
        });
    }

    /** The control class simple name declared for a key of a form, or null. */
    public static String getControlType(String formId, String key) {
        JSONObject def = metadata().getJSONObject(formId);
        JSONObject controls = def == null ? null : def.getJSONObject("controls");
        return controls == null ? null : controls.getString(key);
    }

    /** The filter columns a list's layout declares ("filters": ["field", ...]). */
    public static List<String> getFilterColumns(String formId) {
        JSONObject def = metadata().getJSONObject(formId);
        JSONArray filters = def == null ? null : def.getJSONArray("filters");
        return filters == null ? new ArrayList<>() : filters.toJavaList(String.class);
    }

    private static void fill(DynamicObjectType t, JSONObject fields) {
        for (String f : fields.keySet()) {
            if ("_caption".equals(f)) {
                continue;
            }
            Object v = fields.get(f);
            if (v instanceof JSONObject) {
                DynamicObjectType row = new DynamicObjectType(f, ((JSONObject) v).getString("_caption"));
                fill(row, (JSONObject) v);
                t.addEntry(f, row);
            } else {
                String[] parts = v.toString().split(":", 2);
                t.addProperty(f, parts[0], parts.length > 1 ? parts[1] : null);
            }
        }
    }

    private static JSONObject metadata() {
        if (all == null) {
            all = new JSONObject();
            for (String file : new String[] {"host-metadata.json", "mrp-metadata.json"}) {
                try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(file)) {
                    if (in != null) {
                        byte[] bytes = new byte[8192];
                        int n;
                        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                        while ((n = in.read(bytes)) > 0) {
                            out.write(bytes, 0, n);
                        }
                        // fields keep their declared order
                        all.putAll(JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(file, e);
                }
            }
        }
        return all;
    }
}
