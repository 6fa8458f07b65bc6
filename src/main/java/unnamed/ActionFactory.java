package unnamed;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * The shared edit actions (cut, copy, paste, delete, select all) and the simulator texts. Each
 * edit action works on the component that has the keyboard focus, through its action map; while a
 * menu is open that is the component it keeps the focus for.
 */
public final class ActionFactory {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("locale.Simulator");
    private static ActionFactory instance;

    public final Action selectAllAction = new FocusAction("select-all", "selectAll");
    public final Action deleteAction = new FocusAction("delete-next", "delete");

    private ActionFactory() {
    }

    public static synchronized ActionFactory getInstance() {
        if (instance == null)
            instance = new ActionFactory();
        return instance;
    }

    public static Action getCutAction() {
        return new FocusAction("cut");
    }

    public static Action getCopyAction() {
        return new FocusAction("copy");
    }

    public static Action getPasteAction() {
        return new FocusAction("paste");
    }

    public static String getString(String key) {
        return bundle.getString(key);
    }

    // Runs the first of the given action-map keys that the focused component has.
    private static final class FocusAction extends AbstractAction {
        private final String[] keys;

        FocusAction(String... keys) {
            this.keys = keys;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if (!(focus instanceof JComponent))
                return;
            for (String key : keys) {
                final Action action = ((JComponent) focus).getActionMap().get(key);
                if (action != null) {
                    action.actionPerformed(new ActionEvent(focus, ActionEvent.ACTION_PERFORMED, key));
                    return;
                }
            }
        }
    }
}
