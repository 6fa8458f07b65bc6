package com.talvitec.model.io2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;

/** Writes queries as a .q file: comment block, formula lines, a blank line between queries. */
public class QueryListStreamWriter {
    private final OutputStream out;

    public QueryListStreamWriter(OutputStream out) {
        this.out = out;
    }

    public void write(QueryList queries) throws IOException {
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        boolean first = true;
        for (Query q : queries) {
            // a blank query, such as the list's placeholder, holds nothing to keep
            if (q.getFormula().isBlank() && q.getComment().isBlank())
                continue;
            if (!first)
                w.write("\n");
            first = false;
            w.write("/*\n");
            String comment = q.getComment().strip().replace("*/", "* /");
            if (!comment.isEmpty())
                w.write(comment + "\n");
            w.write("*/\n");
            // blank lines inside a formula would end it when read back
            String formula = q.getFormula().strip().replaceAll("\n\\s*\n", "\n");
            if (!formula.isEmpty())
                w.write(formula + "\n");
        }
        w.flush();
    }
}
