/* Part of the platform server's stand-in (see PlatformServer): a failure answer (state, error_code, errcMsg). */
package platform;

import java.util.LinkedHashMap;
import java.util.Map;

public class Failure extends Exception {

    public final String state;
    public final String errorCode;
    /** More top-level fields of the answer (inLimit, data). */
    public final Map<String, Object> fields = new LinkedHashMap<>();

    public Failure(String message) {
        this("1", "1001", message);
    }

    public Failure(String state, String errorCode, String message) {
        super(message);
        this.state = state;
        this.errorCode = errorCode;
    }

    public Failure with(String field, Object value) {
        fields.put(field, value);
        return this;
    }
}
