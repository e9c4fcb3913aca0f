// Stand-in for the app's PHP server: the small JSON writer and flat-object reader AppServer uses.
package server;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes maps, collections, strings, numbers and booleans as JSON text, and reads back only flat
 * objects by scanning for key-value pairs with one regex.
 */
final class Json {
    /** "key": "string" or "key": bare value, in a flat object. */
    private static final Pattern PAIR = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]*))");

    private Json() {
    }

    /** An object from key, value, key, value...; the keys keep their order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Maps, collections, strings, numbers and booleans; doubles are rounded to cents. */
    static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof Collection) {
            String sep = "[";
            for (Object e : (Collection<?>) o) {
                sb.append(sep);
                write(sb, e);
                sep = ",";
            }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else if (o instanceof Double) {
            sb.append(Math.round((Double) o * 100) / 100.0);
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** The members of a flat JSON object as text (a bare null is left out); empty for null input. */
    static Map<String, String> read(String s) {
        Map<String, String> m = new HashMap<>();
        Matcher x = PAIR.matcher(s == null ? "" : s);
        while (x.find()) {
            if (x.group(2) != null) {
                m.put(unescape(x.group(1)), unescape(x.group(2)));
            } else if (!x.group(3).equals("null")) {
                m.put(unescape(x.group(1)), x.group(3));
            }
        }
        return m;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                sb.append(c);
                continue;
            }
            char n = s.charAt(++i);
            if (n == 'u' && i + 4 < s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n == 'b' ? '\b' : n == 'f' ? '\f' : n);
            }
        }
        return sb.toString();
    }
}
