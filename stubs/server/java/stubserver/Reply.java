// Reply helpers of the replacement for the app's backend.
package stubserver;

import com.google.gson.Gson;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * A reply body: an ordered map that always holds {@code ok} and {@code message}. Handlers add their
 * own fields with {@link #put}. On the wire a null anywhere becomes "" (give lists as [] yourself).
 */
public class Reply extends LinkedHashMap<String, Object> {
    static final Gson GSON = new Gson();

    /** Thrown by a handler (or a check it calls) to answer ok:false with this message. */
    public static class Fail extends RuntimeException {
        public Fail(String message) { super(message); }
    }

    public static Reply ok() { return new Reply(true, ""); }
    public static Reply fail(String message) { return new Reply(false, message); }

    private Reply(boolean ok, String message) {
        super.put("ok", ok);
        super.put("message", message == null ? "" : message);
    }

    /** Chainable put. */
    public Reply with(String key, Object value) { put(key, value); return this; }

    /** Dates as the app reads them: local wall-clock time with a literal Z. */
    public static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(millis));
    }
    public static String now() { return date(System.currentTimeMillis()); }

    /** JSON text of any reply or message, nulls replaced by "". */
    public static String json(Object body) { return GSON.toJson(noNulls(body)); }

    @SuppressWarnings("unchecked")
    static Object noNulls(Object v) {
        if (v == null) return "";
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> m.put(String.valueOf(k), noNulls(x)));
            return m;
        }
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object x : (Collection<Object>) v) l.add(noNulls(x));
            return l;
        }
        return v;
    }
}
