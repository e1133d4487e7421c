/*
 * Each parse creates a parser holding the text and one shared cursor, which value, string, empty
 * and skipSpace all advance as they descend through nested objects and arrays. Writing recurses
 * over maps and lists, and escapes quotes, backslashes and control characters in strings.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON for the backend stub: reads text into Map / List / String / Long / Double / Boolean / null
 * and writes those back.
 */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        return new Json(text).value();
    }

    /** Builds an ordered JSON object from key, value, key, value ... */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keyValues.length; k += 2) {
            m.put((String) keyValues[k], keyValues[k + 1]);
        }
        return m;
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(o, b);
        return b.toString();
    }

    private Object value() {
        skipSpace();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            if (empty('}')) return m;
            do {
                skipSpace();
                String key = string();
                skipSpace();
                i++; // ':'
                m.put(key, value());
                skipSpace();
            } while (s.charAt(i++) == ',');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            if (empty(']')) return l;
            do {
                l.add(value());
                skipSpace();
            } while (s.charAt(i++) == ',');
            return l;
        }
        if (c == '"') return string();
        for (Object literal : new Object[]{true, false, null}) {
            if (s.startsWith(String.valueOf(literal), i)) {
                i += String.valueOf(literal).length();
                return literal;
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    /** Steps over the opening bracket; true (and past the closing one) when the container is empty. */
    private boolean empty(char close) {
        i++;
        skipSpace();
        if (s.charAt(i) != close) return false;
        i++;
        return true;
    }

    private String string() {
        StringBuilder b = new StringBuilder();
        i++;
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c != '\\') {
                b.append(c);
            } else if ((c = s.charAt(i++)) == 'u') {
                b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 4;
            } else {
                int k = "bfnrt".indexOf(c);
                b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : c);
            }
        }
        return b.toString();
    }

    private void skipSpace() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private static void write(Object o, StringBuilder b) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                sep = ",";
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object item : (List<?>) o) {
                b.append(sep);
                sep = ",";
                write(item, b);
            }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(o); // numbers, booleans and null
        }
    }
}
