package stand_in;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's JSON: a small reader for the app's request bodies and the data files, and a
 * compact writer (no spaces: the app looks for "Result":"false" and "Msg":"-407" in the raw text).
 */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /**
     * Objects become maps, arrays lists, numbers, true and false their text; throws a
     * RuntimeException on bad input.
     */
    static Object parse(String text) {
        Json json = new Json(text);
        Object value = json.value();
        json.skip();
        if (json.i != text.length()) throw new IllegalArgumentException("text after the JSON value");
        return value;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    /**
     * Maps, lists, null and anything else as a string; ascii escapes every non-ASCII character.
     */
    static String write(Object value, boolean ascii) {
        StringBuilder b = new StringBuilder();
        write(value, ascii, b);
        return b.toString();
    }

    private static void write(Object v, boolean ascii, StringBuilder b) {
        if (v instanceof Map || v instanceof List) {
            boolean map = v instanceof Map;
            b.append(map ? '{' : '[');
            String sep = "";
            for (Object e : map ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                b.append(sep);
                sep = ",";
                if (map) {
                    write(((Map.Entry<?, ?>) e).getKey(), ascii, b);
                    b.append(':');
                    e = ((Map.Entry<?, ?>) e).getValue();
                }
                write(e, ascii, b);
            }
            b.append(map ? '}' : ']');
        } else if (v == null) {
            b.append("null");
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20 || (ascii && c > 0x7e)) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    private Object value() {
        skip();
        char c = s.charAt(i);
        if (c == '{' || c == '[') {
            boolean map = c == '{';
            char end = map ? '}' : ']';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            i++;
            skip();
            if (s.charAt(i) == end) {
                i++;
                return map ? m : l;
            }
            while (true) {
                if (map) {
                    skip();
                    String key = string();
                    skip();
                    if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + (i - 1));
                    m.put(key, value());
                } else {
                    l.add(value());
                }
                skip();
                char next = s.charAt(i++);
                if (next == end) return map ? m : l;
                if (next != ',') throw new IllegalArgumentException("',' expected at " + (i - 1));
            }
        }
        if (c == '"') return string();
        int start = i;
        while (i < s.length() && "{}[],:\" \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        String word = s.substring(start, i);
        if (word.equals("null")) return null;
        if (word.equals("true") || word.equals("false")) return word;
        Double.parseDouble(word);
        return word;
    }

    private String string() {
        if (s.charAt(i++) != '"') throw new IllegalArgumentException("string expected at " + (i - 1));
        StringBuilder b = new StringBuilder();
        for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
            if (c != '\\') {
                b.append(c);
                continue;
            }
            c = s.charAt(i++);
            switch (c) {
                case 'n': b.append('\n'); break;
                case 'r': b.append('\r'); break;
                case 't': b.append('\t'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }
}
