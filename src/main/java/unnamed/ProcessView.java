package unnamed;

import com.talvitec.model.Translator;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Template;

import javax.swing.JPanel;

/** Draws one process of a simulator: its template, current location and the edge in view. */
public class ProcessView extends JPanel {
    final TabPanel owner;
    final String name;
    final Translator translator;
    // Visit counts of this process's locations and edges.
    final CoverageData coverage = new CoverageData();

    public ProcessView(final TabPanel owner, final String name, final Translator translator) {
        this.owner = owner;
        this.name = name;
        this.translator = translator;
    }

    public void setTemplate(final Template template) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setLocation(final Location location) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setEdge(final Edge edge) {
        throw new UnsupportedOperationException("not written yet");
    }
}
