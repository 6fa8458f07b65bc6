/*
 * Serialises objects to JSON text with no whitespace: toJson builds the whole string in memory,
 * and writeValue writes that string to the stream. The output is shaped so JsonMessageParser can
 * read it back, such as enums by name and whole doubles with a trailing .0.
 */
package com.talvitec.engine.protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Writes objects to a stream as JSON: maps, collections, arrays, strings, numbers, booleans,
 * enums, null, and any other object by its public fields (the view models).
 */
public final class JsonMessageWriter {
    private final Writer writer;

    public JsonMessageWriter(OutputStream output) {
        // The writer buffers, so a message may not reach the server until flush is called.
        this.writer = new OutputStreamWriter(output, StandardCharsets.UTF_8);
    }

    public void writeValue(Object object) {
        try {
            // Nothing is added between values, so consecutive calls write adjacent JSON texts.
            writer.write(toJson(object));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void flush() {
        try {
            writer.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The JSON text of a value, on one line. */
    public static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String || v instanceof Character || v instanceof Enum) {
            // Enums are written by name, which JsonMessageParser.convert turns back with
            // Enum.valueOf; characters become one-character strings.
            quote(sb, v instanceof Enum ? ((Enum) v).name() : v.toString());
        } else if (v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            // NaN and infinities have no JSON form and become null; a whole double below 1e15 in
            // magnitude, such as 3, is written as 3.0 so a reader keeps it a Double, while larger
            // or fractional values use Double.toString, for example 1.0E15.
            if (Double.isNaN(d) || Double.isInfinite(d))
                sb.append("null");
            else if (d == Math.rint(d) && Math.abs(d) < 1e15)
                sb.append((long) d).append(".0");
            else
                sb.append(d);
        } else if (v instanceof Number) {
            // Other numbers, such as Long and Integer, are written by toString without a decimal
            // point.
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry e : ((Map<?, ?>) v).entrySet()) {
                if (!first)
                    sb.append(',');
                first = false;
                // Keys of any type are written as strings via String.valueOf.
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection) v) {
                if (!first)
                    sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v.getClass().isArray()) {
            sb.append('[');
            // Reflective access handles primitive arrays such as int[] as well as object arrays.
            int n = java.lang.reflect.Array.getLength(v);
            for (int i = 0; i < n; i++) {
                if (i > 0)
                    sb.append(',');
                write(sb, java.lang.reflect.Array.get(v, i));
            }
            sb.append(']');
        } else {
            sb.append('{');
            boolean first = true;
            // Any other object becomes a JSON object of its public non-static fields, each value
            // written recursively.
            for (Field f : v.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()))
                    continue;
                if (!first)
                    sb.append(',');
                first = false;
                quote(sb, f.getName());
                sb.append(':');
                try {
                    write(sb, f.get(v));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            sb.append('}');
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        sb.append('"');
    }
}
