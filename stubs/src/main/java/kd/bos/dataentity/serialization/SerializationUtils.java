// Stand-in for the host platform's JSON serialization, handed on to fastjson; whole numbers in lists come back
// as Long, as the host gives them.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (List.class.isAssignableFrom(type)) {
            List<Object> out = new ArrayList<>();
            for (Object o : JSON.parseArray(json)) {
                out.add(o instanceof Integer ? Long.valueOf((Integer) o) : o);
            }
            return (T) out;
        }
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
