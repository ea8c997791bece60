/* Part of the platform server's stand-in (see PlatformServer): one request the SDK sent. */
package platform;

import java.util.Map;

public class Request {

    public final String name;
    public final Map<String, String> params;

    Request(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public String param(String key) {
        return params.get(key);
    }

    /** The parameter, or a failure naming it when it is missing or blank. */
    public String require(String key) throws Failure {
        String value = params.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure("缺少参数 " + key);
        }
        return value;
    }

    @Override
    public String toString() {
        return name + params;
    }
}
