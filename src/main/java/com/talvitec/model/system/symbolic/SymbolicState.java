package com.talvitec.model.system.symbolic;

import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A symbolic state: locations, variable values and a clock zone (kept as the server encodes it). */
public final class SymbolicState extends SystemState {
    public SymbolicState(TalvitecSystem system, Map<String, Object> data) {
        super(system, data);
    }

    /** The clock constraints of the zone, as text. */
    public List<String> getConstraints() {
        List<String> out = new ArrayList<>();
        Object c = data.get("constraints");
        if (c instanceof List)
            for (Object o : (List) c)
                out.add(String.valueOf(o));
        return out;
    }

    /** One line: the state's JSON encoding. */
    public void writeXTRFormat(Writer writer) throws IOException {
        writer.write(toJson());
        writer.write('\n');
    }

    @Override
    public String toString() {
        List<String> c = getConstraints();
        return c.isEmpty() ? super.toString() : super.toString() + " " + String.join(" && ", c);
    }
}
