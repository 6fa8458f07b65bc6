/*
 * Keeps a popup menu of engine options in step with the engine settings of one model element.
 * setEngineOptions supplies the option definitions, and setElement attaches the element.
 * setElement hooks settingsListener to the element's settings and elementListener to the element,
 * so that an edited or swapped settings object leads to rebuildMenu. rebuildMenu validates the
 * settings, empties the menu, passes the option visitor over the options and appends a reset-all
 * entry. The factory methods build combo boxes, number fields and reset controls that route edits
 * into a SettingsChangeTransaction and keep a red asterisk on labels of values that differ from
 * the default.
 */
package unnamed;

import com.talvitec.engine.Choice;
import com.talvitec.engine.ChoiceOption;
import com.talvitec.engine.DecimalOption;
import com.talvitec.engine.EngineOptions;
import com.talvitec.engine.IntegerOption;
import com.talvitec.engine.Option;
import com.talvitec.engine.OptionVisitor;
import com.talvitec.engine.ValueOption;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.SettingsChangeTransaction;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.NumberFormatter;

public final class EngineOptionsMenu {

    static final Color INVALID_COLOR = new Color(255, 0xa0, 0xa0);

    /**
     * Look-and-feel background for formatted text fields, read once when the class loads;
     * UIManager returns null if the current look and feel has no such key.
     */
    static final Color DEFAULT_BACKGROUND =
            (Color) UIManager.get("FormattedTextField.background");

    private static final ResourceBundle resourceBundle = QueryPanel.bundle;

    /**
     * Stays null until setEngineOptions is called; while it is null, rebuildMenu only disables the
     * popup and validateSettings does nothing.
     */
    private EngineOptions engineOptions = null;

    final JPopupMenu popupMenu;
    public Component component = null;
    private Element element;
    /**
     * Settings the menu currently shows; this may be a default-built object that is not stored on
     * the element until ensureSettingsProperty puts it there.
     */
    EngineSettings settings;

    /**
     * Gates the red asterisk in option labels and whether rebuildMenu appends the reset-all entry.
     */
    private boolean markModified = true;

    // set while a menu rebuild is queued, so repeated changes trigger one rebuild
    boolean pendingUpdate = false;

    /**
     * Package-visible so that SettingsSwapListener can move it from an old settings object to a
     * new one.
     */
    final EventListener settingsListener = new SettingsRefreshListener(this);

    /**
     * Attached to the current element; reacts when the element's settings property is replaced.
     */
    private final EventListener elementListener =
            new SettingsSwapListener(this);

    private final FocusAdapter focusListener = new FieldFocusListener();

    private final OptionVisitor optionVisitor = new MenuBuildingVisitor(this);

    private static final String RESET_TEXT =
            resourceBundle.getString("v_options_reset");
    private static final String RESET_VALUE_LONG_TEXT =
            resourceBundle.getString("v_options_reset_value_long");
    private static final String RESET_VALUE_SHORT_TEXT =
            resourceBundle.getString("v_options_reset_value_short");

    private static final String RESET_ALL_TEXT =
            resourceBundle.getString("v_options_reset_all");

    public EngineOptionsMenu(JPopupMenu menu) {
        popupMenu = menu;
    }

    /**
     * Rebuilds against whatever settings are current, so the menu reflects the new option set at
     * once; null options disable the menu.
     */
    public final void setEngineOptions(EngineOptions options) {
        engineOptions = options;
        rebuildMenu(settings);
    }

    /**
     * Called on the event thread by SettingsRefreshListener after a settings change. It needs a
     * non-null element, because it flags the element's document with #settingsChanged after the
     * rebuild.
     */
    final void updateSettings(EngineSettings eset) {

        rebuildMenu(eset);
        element.getDocument().setProperty("#settingsChanged", Boolean.TRUE);
    }

    /**
     * Detaching comes first so that the old element and its settings stop notifying this menu. If
     * the new element has no settings but options are known, a default-based settings object is
     * built and listened to without being stored on the element, and a missing prototype is filled
     * in from the defaults. A null element rebuilds with null, which yields default settings when
     * options exist.
     */
    public final void setElement(Element element) {
        if (this.element != null) {
            this.element.removeListener(elementListener);
            EngineSettings eset =
                    (EngineSettings) this.element.getPropertyValue("settings");
            if (eset != null) {
                eset.removeListener(settingsListener);
                settings = null;
            }
        }
        this.element = element;
        if (this.element != null) {
            EngineSettings eset =
                    (EngineSettings) this.element.getPropertyValue("settings");
            if (eset == null && engineOptions != null) {
                eset = new EngineSettings(engineOptions.getDefaultSettings());
            }
            if (eset != null) {
                eset.addListener(settingsListener);
                if (eset.getPrototype() == null && engineOptions != null) {
                    eset.setPrototype(engineOptions.getDefaultSettings());
                }
            }
            this.element.addListener(elementListener);
            rebuildMenu(eset);
        } else {
            rebuildMenu(null);
        }
    }

    /**
     * Takes eset as the current settings; with no options the popup is only disabled. Null
     * settings are replaced by a fresh default-based object with settingsListener attached.
     * Otherwise the settings are validated, any warnings are shown in one dialog, and the
     * prototype is reset to the defaults. The menu is then emptied, the visitor walks the options,
     * and the reset-all entry goes last.
     */
    final void rebuildMenu(EngineSettings eset) {
        settings = eset;
        if (engineOptions != null) {
            if (settings == null) {
                settings =
                        new EngineSettings(engineOptions.getDefaultSettings());
                settings.addListener(settingsListener);
            } else {
                List warnings = new ArrayList();
                engineOptions.validate(settings, warnings);
                if (!warnings.isEmpty()) {
                    StringBuilder sb = new StringBuilder();

                    // Warnings are joined one per line and the trailing newline is trimmed, so
                    // warnings a and b become the text a, a newline, then b.
                    for (String str : (List<String>) warnings) {
                        sb.append(str).append('\n');
                    }
                    Main.warningDialog.showWarning(
                            "Engine does not support the following settings",
                            sb.toString().trim());
                }
                settings.setPrototype(engineOptions.getDefaultSettings());
            }

            popupMenu.setEnabled(true);
            popupMenu.removeAll();
            engineOptions.accept(optionVisitor);
            if (markModified) {
                JMenuItem resetAllItem =
                        new JMenuItem(
                                markModified
                                        ? "<html><font color=red>*</font> "
                                                + RESET_ALL_TEXT
                                                + "</html>"
                                        : RESET_ALL_TEXT);
                resetAllItem.addActionListener(e -> resetAllSettings());
                popupMenu.add(resetAllItem);
            }
        } else {
            popupMenu.setEnabled(false);
        }
    }

    /**
     * Adds to warnings only when options are known; otherwise the list is left unchanged.
     */
    public final void validateSettings(EngineSettings eset, List warnings) {
        if (engineOptions != null) {
            engineOptions.validate(eset, warnings);
        }
    }

    /**
     * The returned listener asks the transaction whether the option will end up at its default,
     * then adds or removes the asterisk. Both marker helpers are idempotent, so the deselect and
     * select events that a combo fires for one change do no harm. The label update is deferred to
     * a later pass of the event queue.
     */
    final ItemListener createChoiceItemListener(
            ChoiceOption option,
            JLabel label,
            SettingsChangeTransaction sct) {
        return e -> {
            if (!sct.willBeDefaultValue(option.getName())) {
                SwingUtilities.invokeLater(
                        () -> label.setText(addModifiedMarker(label.getText())));
            } else {
                SwingUtilities.invokeLater(
                        () -> label.setText(removeModifiedMarker(label.getText())));
            }
        };
    }

    /**
     * Textual check: the field's current text is compared with the option's default value, and the
     * label gains or loses the asterisk on a later pass of the event queue.
     */
    final PropertyChangeListener createValueChangeListener(
            ValueOption option,
            JLabel label,
            JFormattedTextField field) {
        return e -> {
            if (!option.getDefaultValue().equals(field.getText())) {
                SwingUtilities.invokeLater(
                        () -> label.setText(addModifiedMarker(label.getText())));
            } else {
                SwingUtilities.invokeLater(
                        () -> label.setText(removeModifiedMarker(label.getText())));
            }
        };
    }

    /**
     * The selection is set from the current settings before the item listener is added, so
     * building the combo does not write the stored value into the transaction. After that, each
     * selection writes the chosen value, or null when nothing is selected.
     */
    @SuppressWarnings("unchecked")
    final JComboBox createChoiceComboBox(
            ChoiceOption option, SettingsChangeTransaction sct) {
        JComboBox combo =
                new JComboBox(
                        option.getChoices().toArray(new Choice[0]));

        combo.setSelectedItem(
                option.getChoiceByValue(settings.getValue(option.getName())));
        combo.addItemListener(
                e -> {
                    if (e.getSource().equals(combo)) {
                        Choice choice = (Choice) combo.getSelectedItem();
                        if (choice != null) {
                            sct.setValue(option.getName(), choice.getValue());
                        } else {
                            sct.setValue(option.getName(), null);
                        }
                    }
                });

        return combo;
    }

    /**
     * The formatter rejects text that does not parse to a value within the option's range. Because
     * it allows invalid text and commits on valid edits, every keystroke that leaves a valid
     * number fires a value change. The listener forwards that value as a string into the
     * transaction, so 1500 is stored as 1500. Invalid or empty edits write nothing.
     */
    final JFormattedTextField createIntegerField(
            IntegerOption option, SettingsChangeTransaction sct) {
        DecimalFormat format = createDisplayFormat(option);
        DecimalFormat editFormat = createEditFormat(option);

        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setValueClass(getValueClass(option));
        formatter.setAllowsInvalid(true);
        formatter.setCommitsOnValidEdit(true);
        formatter.setMinimum(option.getRangeMin());
        formatter.setMaximum(option.getRangeMax());
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(0);
        editFormat.setMinimumFractionDigits(0);
        editFormat.setMaximumFractionDigits(0);

        JFormattedTextField edit = new JFormattedTextField(formatter);
        // The initial text comes straight from the settings string rather than through setValue.
        edit.setText(settings.getValue(option.getName()));
        edit.setHorizontalAlignment(SwingConstants.RIGHT);
        edit.setColumns(12);
        edit.addFocusListener(focusListener);
        edit.setInputVerifier(createInputVerifier(format, editFormat));
        edit.addPropertyChangeListener(
                "value",
                e -> {
                    if (e.getSource().equals(edit)) {
                        if (edit.isEditValid()) {
                            Object value = edit.getValue();
                            if (value != null) {
                                sct.setValue(option.getName(), value.toString());
                            }
                        }
                    }
                });

        return edit;
    }

    /**
     * Same wiring as createIntegerField, except that the value class is Double and both formats
     * take the option's fraction-digit limits; a committed value of 2.5 is stored as the string
     * 2.5.
     */
    final JFormattedTextField createDecimalField(
            DecimalOption option, SettingsChangeTransaction sct) {
        DecimalFormat format = createDisplayFormat(option);
        DecimalFormat editFormat = createEditFormat(option);

        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setValueClass(getValueClass(option));
        formatter.setAllowsInvalid(true);
        formatter.setCommitsOnValidEdit(true);
        formatter.setMinimum(option.getRangeMin());
        formatter.setMaximum(option.getRangeMax());
        format.setMinimumFractionDigits(option.getFracMin());
        format.setMaximumFractionDigits(option.getFracMax());
        editFormat.setMinimumFractionDigits(option.getFracMin());
        editFormat.setMaximumFractionDigits(option.getFracMax());

        JFormattedTextField edit = new JFormattedTextField(formatter);
        edit.setText(settings.getValue(option.getName()));
        edit.setHorizontalAlignment(SwingConstants.RIGHT);
        edit.setColumns(12);
        edit.addFocusListener(focusListener);
        edit.setInputVerifier(createInputVerifier(format, editFormat));
        edit.addPropertyChangeListener(
                "value",
                e -> {
                    if (e.getSource().equals(edit)) {
                        if (edit.isEditValid()) {
                            Object value = edit.getValue();
                            if (value != null) {
                                sct.setValue(option.getName(), value.toString());
                            }
                        }
                    }
                });

        return edit;
    }

    /**
     * The display pattern groups thousands, so 1234567 shows as 1,234,567 with English separators.
     * The decimal pattern keeps one to two fraction digits, which createDecimalField then
     * overrides with the option's limits. Any other ValueOption type gets a DecimalFormat with no
     * pattern applied.
     */
    private static DecimalFormat createDisplayFormat(ValueOption option) {
        DecimalFormat format = new DecimalFormat();
        if (option instanceof IntegerOption) {
            format.applyPattern("###,##0");
        } else if (option instanceof DecimalOption) {
            format.applyPattern("###,##0.0#");
        }
        return format;
    }

    /**
     * The edit pattern has no grouping: integers appear as plain digits and decimals in scientific
     * form, so 1234.5 reads 1.2E3 under this pattern alone.
     */
    private static DecimalFormat createEditFormat(ValueOption option) {
        DecimalFormat format = new DecimalFormat();
        if (option instanceof IntegerOption) {
            format.applyPattern("0");
        } else if (option instanceof DecimalOption) {
            format.applyPattern("0.0E0");
        }
        return format;
    }

    /**
     * Anything that is not an IntegerOption is parsed as Double.
     */
    private static Class getValueClass(ValueOption option) {
        return (option instanceof IntegerOption) ? Integer.class : Double.class;
    }

    private static InputVerifier createInputVerifier(
            DecimalFormat displayFormat, DecimalFormat editFormat) {
        return new NumberInputVerifier(displayFormat, editFormat);
    }

    /**
     * Stores the menu's settings on the element only if the element has none, so a default-built
     * object becomes the element's own; needs a non-null element.
     */
    final void ensureSettingsProperty() {
        EngineSettings engineSet =
                (EngineSettings) this.element.getPropertyValue("settings");
        if (engineSet == null) {
            element.setProperty("settings", this.settings);
        }
    }

    /**
     * Unlike the field and combo resets, this reset acts on the settings object directly instead
     * of through a transaction, then makes sure the element holds those settings.
     */
    final JMenuItem createResetItem(Option option) {
        JMenuItem resetItem = new JMenuItem(RESET_VALUE_LONG_TEXT);
        resetItem.setForeground(Color.RED);
        resetItem.addActionListener(
                e -> {
                    settings.resetToDefault(option.getName());
                    ensureSettingsProperty();
                });

        return resetItem;
    }

    /**
     * Selecting the default choice fires the combo's item listener, which writes the default's
     * value. The explicit null is written after it, so the transaction ends with null for this
     * option, and then the asterisk is removed.
     */
    final JButton createChoiceResetButton(
            ChoiceOption option,
            JLabel label,
            JComboBox combo,
            SettingsChangeTransaction sct) {
        JButton resetButton = new JButton(RESET_VALUE_SHORT_TEXT);
        resetButton.addActionListener(
                e -> {
                    combo.setSelectedItem(
                            option.getChoiceByValue(option.getDefaultValue()));
                    sct.setValue(option.getName(), null);
                    SwingUtilities.invokeLater(
                            () -> label.setText(removeModifiedMarker(label.getText())));
                });

        return resetButton;
    }

    /**
     * Restores the default text, then writes null for the option into the transaction, so null is
     * the last value this handler writes.
     */
    static JButton createFieldResetButton(
            Option option,
            JFormattedTextField valueField,
            SettingsChangeTransaction sct) {
        JButton resetButton = new JButton(RESET_VALUE_SHORT_TEXT);
        resetButton.addActionListener(
                e -> {
                    valueField.setText(option.getDefaultValue());
                    sct.setValue(option.getName(), null);
                });

        return resetButton;
    }

    /**
     * Inserts a space and the red asterisk tag before the closing html tag unless the tag is
     * already present, so a label reading Depth gains the marker once and a second call changes
     * nothing.
     */
    private static String addModifiedMarker(String text) {
        return !text.contains("<font color=red>*</font>")
                ? text.replace(
                        "</html>", " <font color=red>*</font></html>")
                : text;
    }

    /**
     * Removes every asterisk tag but not the space added before it, so a label that gained and
     * then lost the marker keeps a trailing space.
     */
    private static String removeModifiedMarker(String text) {
        return text.replace("<font color=red>*</font>", "");
    }

    /**
     * Wraps the option's display text in HTML and appends the red asterisk when markModified is on
     * and the option is set in the current settings.
     */
    final String getOptionLabel(Option option) {
        return String.format(
                "<html>%s%s</html>",
                option.getDisplay(),
                markModified && option.isSet(settings)
                        ? " <font color=red>*</font>"
                        : "");
    }

    /**
     * Clearing the element's settings property leaves SettingsSwapListener only detaching the old
     * settings, because it rebuilds just for non-null values. The explicit rebuild here then shows
     * fresh defaults, or disables the menu when there are no options. Needs a non-null element.
     */
    private void resetAllSettings() {
        element.setProperty("settings", null);
        if (engineOptions != null) {
            rebuildMenu(new EngineSettings(engineOptions.getDefaultSettings()));
        } else {
            rebuildMenu(null);
        }
    }
}
