package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;

/** Toggle for the random run, with a choice of the semantics it follows. */
public class RandomButton extends JToggleButton {
    public final List options = new ArrayList();
    public int selectedIndex = 0;

    public void clear() {
        this.options.clear();
        this.selectedIndex = 0;
    }

    public void addOption(final String label, final String value, final boolean enabled) {
        this.options.add(new RandomSemanticsOption(value));
    }
}
