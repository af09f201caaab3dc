// Parsed HTTP request of the replacement for the app's backend.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * One request: path (leading slashes stripped, no query), query parameters, form fields
 * (url-encoded body or multipart text parts), multipart files and the session token header.
 */
public class Req {
    public static final String TOKEN_HEADER = "X-RenreNex-Token";

    /** A multipart file part. */
    public static class Upload {
        public final String filename, contentType;
        public final byte[] bytes;
        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename; this.contentType = contentType; this.bytes = bytes;
        }
    }

    public final String method, path, token;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        // The whole request target: java.net.URI reads "//api/..." as a host, so split it by hand.
        String raw = ex.getRequestURI().toString().replaceFirst("#.*", "");
        int q = raw.indexOf('?');
        path = decode(q < 0 ? raw : raw.substring(0, q)).replaceFirst("^/+", "");
        token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
        if (q >= 0) parseUrlEncoded(raw.substring(q + 1), query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().startsWith("multipart/")) parseMultipart(body, type);
        else if (body.length > 0) parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
    }

    /** A form field, multipart text part or query parameter; "" when absent. */
    public String str(String name) {
        String v = form.containsKey(name) ? form.get(name) : query.get(name);
        return v == null ? "" : v.trim();
    }
    public boolean has(String name) { return form.containsKey(name) || query.containsKey(name); }
    public int num(String name, int def) {
        try { return (int) Double.parseDouble(str(name)); } catch (NumberFormatException e) { return def; }
    }
    public double dbl(String name, double def) {
        try { return Double.parseDouble(str(name)); } catch (NumberFormatException e) { return def; }
    }

    static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts go to {@link #form}, parts with filename= to {@link #files}. */
    void parseMultipart(byte[] body, String type) {
        String b = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) b = p.substring(9).replace("\"", "");
        }
        if (b == null) return;
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;  // closing --
            start = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start < 2) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;              // drop \r\n before delim
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = headerParam(head, "name"), filename = headerParam(head, "filename"), ctype = "";
            for (String line : head.split("\r\n"))
                if (line.toLowerCase().startsWith("content-type:")) ctype = line.substring(13).trim();
            if (name != null) {
                if (filename != null) files.put(name, new Upload(filename, ctype, data));
                else form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String headerParam(String head, String param) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("[;\\s]" + param + "=\"([^\"]*)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
