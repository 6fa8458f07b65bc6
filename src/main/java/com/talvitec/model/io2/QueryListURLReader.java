/*
 * Reads the whole resource as UTF-8 and scans its lines, gathering a block comment and the formula
 * lines after it into one Query. A new comment block, a blank line after formula text or the end
 * of the text closes the pending query through flush, which also empties the formula buffer.
 */
package com.talvitec.model.io2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;

/** Reads a .q query file: each query's comment as a block comment followed by its formula. */
public class QueryListURLReader {
    private final URL url;

    public QueryListURLReader(URL url) {
        this.url = url;
    }

    public QueryList read() throws IOException {
        String text;
        try (InputStream in = url.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        QueryList list = new QueryList();
        String comment = null;
        StringBuilder formula = new StringBuilder();
        String[] lines = text.replace("\r\n", "\n").split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String t = lines[i].trim();
            if (t.startsWith("/*")) {
                // A pending comment without a formula is still flushed, so a query that has only a
                // comment is kept.
                if (formula.length() > 0 || comment != null)
                    flush(list, formula, comment);
                // the comment block runs up to the line holding */
                StringBuilder c = new StringBuilder(t.substring(2));
                while (c.indexOf("*/") < 0 && i + 1 < lines.length)
                    c.append('\n').append(lines[++i]);
                int end = c.indexOf("*/");
                comment = (end < 0 ? c.toString() : c.substring(0, end)).strip();
            } else if (t.isEmpty()) {
                // A blank line before any formula text keeps the comment pending for the formula
                // lines that follow.
                if (formula.length() > 0) {
                    flush(list, formula, comment);
                    comment = null;
                }
            } else {
                // The untrimmed line is kept, so indentation inside a formula survives; flush
                // strips only the ends.
                formula.append(lines[i]).append('\n');
            }
        }
        if (formula.length() > 0 || comment != null)
            flush(list, formula, comment);
        return list;
    }

    private static void flush(QueryList list, StringBuilder formula, String comment) {
        list.add(new Query(formula.toString().strip(), comment == null ? "" : comment));
        formula.setLength(0);
    }
}
