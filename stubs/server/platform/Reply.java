/* Part of the platform server's stand-in (see PlatformServer): a success answer with more top-level fields than data. */
package platform;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

    final Map<String, Object> fields = new LinkedHashMap<>();

    public Reply(Object data) {
        fields.put("data", data);
    }

    public Reply with(String field, Object value) {
        fields.put(field, value);
        return this;
    }
}
