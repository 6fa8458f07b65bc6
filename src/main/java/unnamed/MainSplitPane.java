package unnamed;

import javax.swing.JSplitPane;

/** The split between the process views and the message sequence chart. */
public class MainSplitPane extends JSplitPane {

    public MainSplitPane() {
        super(JSplitPane.VERTICAL_SPLIT);
    }
}
