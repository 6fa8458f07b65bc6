package unnamed;

import com.talvitec.model.system.TalvitecSystem;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.AbstractListModel;

/**
 * A trace shown as list rows, with the position of the current row and a file format of its own.
 */
public abstract class TraceModelBase extends AbstractListModel {
    // The row the trace is at.
    int lastIndex = 0;

    public abstract String getFormatName();

    public abstract void loadTrace(TalvitecSystem system, InputStream stream);

    public abstract void saveTrace(OutputStream stream);

    public final boolean isLastIndex(final int index) {
        return index >= getSize() - 1;
    }
}
