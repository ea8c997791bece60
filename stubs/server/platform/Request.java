/* Part of the platform server's stand-in (see PlatformServer): one request the SDK sent. */
package platform;

import java.util.ArrayList;
import java.util.List;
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

    /** The rows of page number page (from 1) when a page holds size rows. */
    static <T> List<T> page(List<T> all, String page, String size) throws Failure {
        List<T> copy = new ArrayList<>(all);
        int from, rows;
        try {
            rows = Integer.parseInt(size.trim());
            from = Math.max(0, (Integer.parseInt(page.trim()) - 1) * rows);
        } catch (NumberFormatException e) {
            throw new Failure("分页参数错误");
        }
        return from >= copy.size() ? new ArrayList<T>() : copy.subList(from, Math.min(copy.size(), from + rows));
    }

    @Override
    public String toString() {
        return name + params;
    }
}
