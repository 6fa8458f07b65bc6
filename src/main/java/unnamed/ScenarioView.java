package unnamed;

import com.talvitec.model.Translator;
import com.talvitec.model.core2.lsc.LscTemplate;

import javax.swing.JPanel;

/** Draws the scenario (LSC) process next to the symbolic simulator's message chart. */
public class ScenarioView extends JPanel {
    private final SimulatorPanel2 owner;
    private final String name;
    private final Translator translator;

    public ScenarioView(final SimulatorPanel2 owner, final String name, final Translator translator) {
        this.owner = owner;
        this.name = name;
        this.translator = translator;
    }

    public void setTemplate(final LscTemplate template) {
        throw new UnsupportedOperationException("not written yet");
    }
}
