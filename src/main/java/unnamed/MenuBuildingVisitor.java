package unnamed;

import com.talvitec.engine.ChoiceOption;
import com.talvitec.engine.DecimalOption;
import com.talvitec.engine.IntegerOption;
import com.talvitec.engine.OptionVisitor;
import com.talvitec.engine.ValueOption;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.SettingsChangeTransaction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Adds one entry per engine option to the popup menu of an EngineOptionsMenu: the option's label,
 * its editor and a reset button, followed by a reset item when the option holds a value of its own.
 * The edits of one opening of the menu are collected in a transaction that is committed when the
 * menu closes (or at once when it is closed already).
 */
final class MenuBuildingVisitor implements OptionVisitor {
    private final EngineOptionsMenu menu;
    private SettingsChangeTransaction transaction;
    private EngineSettings transactionSettings;
    private boolean changed;
    private boolean listening;

    MenuBuildingVisitor(EngineOptionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void visit(ChoiceOption option) {
        SettingsChangeTransaction sct = transaction();
        JLabel label = new JLabel(menu.getOptionLabel(option));
        JComboBox combo = menu.createChoiceComboBox(option, sct);
        combo.addItemListener(menu.createChoiceItemListener(option, label, sct));
        // The list of a combo box in a menu is closed by the menu's mouse grabber on the press,
        // before the release that would choose; so the press chooses.
        JList list = ((ComboPopup) combo.getAccessibleContext().getAccessibleChild(0)).getList();
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int index = list.locationToIndex(e.getPoint());
                if (index >= 0)
                    combo.setSelectedIndex(index);
            }
        });
        JButton reset = menu.createChoiceResetButton(option, label, combo, sct);
        addEntry(option, label, combo, reset);
    }

    @Override
    public void visit(IntegerOption option) {
        SettingsChangeTransaction sct = transaction();
        addField(option, menu.createIntegerField(option, sct), sct);
    }

    @Override
    public void visit(DecimalOption option) {
        SettingsChangeTransaction sct = transaction();
        addField(option, menu.createDecimalField(option, sct), sct);
    }

    private void addField(ValueOption option, JFormattedTextField field, SettingsChangeTransaction sct) {
        JLabel label = new JLabel(menu.getOptionLabel(option));
        field.addPropertyChangeListener("value", menu.createValueChangeListener(option, label, field));
        JButton reset = EngineOptionsMenu.createFieldResetButton(option, field, sct);
        addEntry(option, label, field, reset);
    }

    private void addEntry(com.talvitec.engine.Option option, JLabel label, JComponent editor, JButton reset) {
        JPanel row = new JPanel(new BorderLayout(8, 0));
        row.setOpaque(false);
        row.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 4));
        JPanel controls = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        controls.setOpaque(false);
        controls.add(editor);
        controls.add(reset);
        row.add(label, BorderLayout.CENTER);
        row.add(controls, BorderLayout.EAST);
        menu.popupMenu.add(row);
        if (option.isSet(menu.settings)) {
            menu.popupMenu.add(menu.createResetItem(option));
        }
    }

    // One transaction per settings object; a rebuild over the same settings keeps collecting into
    // it until the menu closes.
    private SettingsChangeTransaction transaction() {
        if (!listening) {
            listening = true;
            menu.popupMenu.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    commit();
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        }
        if (transaction == null || transactionSettings != menu.settings) {
            commit();
            transactionSettings = menu.settings;
            transaction = new SettingsChangeTransaction(menu.settings) {
                @Override
                public void setValue(String name, String value) {
                    super.setValue(name, value);
                    changed = true;
                    // A combo's list closes the menu when it opens, so a choice made there is
                    // committed at once.
                    SwingUtilities.invokeLater(() -> {
                        if (!menu.popupMenu.isVisible()) {
                            commit();
                        }
                    });
                }
            };
        }
        return transaction;
    }

    // Stores the edited settings on the element (when it had none) and applies the edits; the
    // settings listeners then rebuild the menu and mark the document changed.
    private void commit() {
        if (transaction != null && changed) {
            changed = false;
            SettingsChangeTransaction sct = transaction;
            EngineSettings edited = transactionSettings;
            transaction = null;
            if (edited == menu.settings) {
                menu.ensureSettingsProperty();
            }
            sct.commit();
        }
    }
}
