/*
 * Hand-written JSON reader over a character stream: readValue reads one value per call, so
 * repeated calls can consume a stream of messages, and parse does the same for a single string.
 * readObject first reads the plain value, then convert maps it by reflection onto a class's public
 * fields, converting numbers, strings, enums and lists to the declared field types. Syntax errors
 * surface as IllegalArgumentException and stream failures as UncheckedIOException.
 */
package com.talvitec.engine.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one JSON value from a stream. Objects become LinkedHashMaps, arrays ArrayLists, numbers
 * Long or Double; readObject fills the public fields of a view-model class instead.
 */
public final class JsonMessageParser {
    private final InputStream input;
    /**
     * Pushback lets a token reader return the character that ended it, so the next skip or check
     * sees it.
     */
    private final PushbackReader reader;

    public JsonMessageParser(InputStream input) {
        this(input, new InputStreamReader(input, StandardCharsets.UTF_8));
    }

    private JsonMessageParser(InputStream input, Reader reader) {
        this.input = input;
        this.reader = new PushbackReader(reader, 2);
    }

    /** Parses a JSON text. */
    public static Object parse(String text) {
        // Only the first value of text is read; anything after it is ignored.
        return new JsonMessageParser(null, new StringReader(text)).readValue();
    }

    /** Reads the next value into a new instance of type (Object or Map for the plain value). */
    public Object readObject(Class type) {
        // The element type is null here; list element types come from generic field types inside
        // convert.
        return convert(readValue(), type, null);
    }

    /** Reads the next value; null at the end of the input as well as for "null". */
    public Object readValue() {
        try {
            int c = skip();
            // End of input returns null, so a caller cannot tell it from a literal null.
            if (c < 0)
                return null;
            switch (c) {
                case '{': {
                    Map<String, Object> m = new LinkedHashMap<>();
                    if ((c = skip()) == '}')
                        return m;
                    // The character after { is pushed back so the loop's skip consumes it as the
                    // key's opening quote, which readString expects to be read already.
                    reader.unread(c);
                    do {
                        skip();
                        String key = readString();
                        expect(':');
                        m.put(key, readValue());
                    } while ((c = skip()) == ',');
                    // After the last member the next non-blank character must close the object,
                    // else IllegalArgumentException.
                    check(c, '}');
                    return m;
                }
                case '[': {
                    List<Object> l = new ArrayList<>();
                    if ((c = skip()) == ']')
                        return l;
                    // Pushed back so readValue sees the first element's own first character.
                    reader.unread(c);
                    do
                        l.add(readValue());
                    while ((c = skip()) == ',');
                    check(c, ']');
                    return l;
                }
                case '"':
                    return readString();
                default: {
                    StringBuilder sb = new StringBuilder();
                    // A bare token runs until a structural character, quote, whitespace or end;
                    // that stopper is pushed back for the caller.
                    while (c >= 0 && "{}[],:\" \t\r\n".indexOf(c) < 0) {
                        sb.append((char) c);
                        c = reader.read();
                    }
                    if (c >= 0)
                        reader.unread(c);
                    String s = sb.toString();
                    switch (s) {
                        case "null": return null;
                        case "true": return Boolean.TRUE;
                        case "false": return Boolean.FALSE;
                    }
                    try {
                        // Tokens without '.', 'e' or 'E' become Long, for example 42; 4.2 or 1e3
                        // become Double, and anything else, such as tru, fails.
                        if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0)
                            return Long.valueOf(s);
                        return Double.valueOf(s);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Bad JSON value: " + s);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the first non-blank character, or -1 at end of input.
     */
    private int skip() throws IOException {
        int c;
        do
            c = reader.read();
        while (c == ' ' || c == '\t' || c == '\r' || c == '\n');
        return c;
    }

    private void expect(char e) throws IOException {
        check(skip(), e);
    }

    private static void check(int c, char e) {
        if (c != e)
            throw new IllegalArgumentException("Bad JSON: expected '" + e + "' but found " + (c < 0 ? "end" : "'" + (char) c + "'"));
    }

    // The opening quote has been read.
    private String readString() throws IOException {
        StringBuilder sb = new StringBuilder();
        // Escapes n, r, t, b, f and u are decoded; any other escaped character is kept as is,
        // which covers the escaped quote, backslash and slash.
        for (int c = reader.read(); c != '"'; c = reader.read()) {
            if (c < 0)
                throw new IllegalArgumentException("Bad JSON: unterminated string");
            if (c == '\\') {
                c = reader.read();
                switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': {
                        char[] h = new char[4];
                        for (int i = 0; i < 4; i++)
                            h[i] = (char) reader.read();
                        // Four hex digits give one UTF-16 unit, for example 0041 gives A.
                        sb.append((char) Integer.parseInt(new String(h), 16));
                        break;
                    }
                    default: sb.append((char) c);
                }
            } else
                sb.append((char) c);
        }
        return sb.toString();
    }

    private static Object convert(Object v, Type type, Type element) {
        Class c = type instanceof Class ? (Class) type : (Class) ((ParameterizedType) type).getRawType();
        // Values already of the target class pass through, except lists, which are always rebuilt
        // so their elements are converted too.
        if (v == null || c == Object.class || c.isInstance(v) && !(v instanceof List))
            return v;
        if (c == double.class || c == Double.class)
            return ((Number) v).doubleValue();
        // Numbers are narrowed by cast, so a JSON 3.9 read into an int field becomes 3.
        if (c == int.class || c == Integer.class)
            return ((Number) v).intValue();
        if (c == long.class || c == Long.class)
            return ((Number) v).longValue();
        if (c == boolean.class || c == Boolean.class)
            return v;
        if (c == String.class)
            return v.toString();
        if (c.isEnum())
            return Enum.valueOf(c, v.toString());
        if (List.class.isAssignableFrom(c)) {
            // The element type comes from the field's generic type, so a List<Integer> field turns
            // [1,2] read as Longs into Integers; a raw List keeps elements unconverted.
            Type et = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> out = new ArrayList<>();
            for (Object o : (List) v)
                out.add(convert(o, et, null));
            return out;
        }
        try {
            // Needs an accessible no-argument constructor; only public non-static fields whose
            // names appear in the map are set, others keep their constructed values, and extra map
            // keys are ignored.
            Object o = c.getDeclaredConstructor().newInstance();
            Map m = (Map) v;
            for (Field f : c.getFields())
                if (!Modifier.isStatic(f.getModifiers()) && m.containsKey(f.getName()))
                    f.set(o, convert(m.get(f.getName()), f.getGenericType(), null));
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + c.getName(), e);
        }
    }
}
