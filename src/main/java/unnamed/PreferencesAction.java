/*
 * Shows a modal OK/Cancel dialog whose Form is filled from the current main and view options. On
 * OK the edits are copied into Main's option objects, saved, and the view options are applied to
 * the frame again. Form reads options only in its constructor and writes them only in apply, so
 * Cancel leaves every option as it was. View check boxes are created by reflection from the public
 * boolean fields of ViewOptions and kept in maps from box to field, which store walks to write the
 * values back.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.MainOptions;
import com.talvitec.gui.ViewOptions;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Edits the main and view options. OK stores them at once, so they hold at the next start; theme,
 * language and font take effect only then.
 */
final class PreferencesAction extends AbstractAction {
    private final SystemInspector frame;

    PreferencesAction(SystemInspector frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        final Form form = new Form();
        // Any answer but OK, including closing the dialog, returns before apply.
        if (JOptionPane.showConfirmDialog(frame, form.panel,
                SystemInspector.resourceBundle.getString("pref_title"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return;
        form.apply();
        // Saving comes after apply so that the stored options hold the edited values.
        Main.saveOptions();
        // The selected tab shows the view options TabChangeListener gives it.
        frame.applyViewOptions(frame.tabs.getSelectedComponent() == frame.editorTab ? Main.editorOptions
                : Main.displayOptions);
        frame.repaint();
    }

    /**
     * Looks up a label from the inspector's resource bundle.
     */
    private static String text(String key) {
        return SystemInspector.resourceBundle.getString(key);
    }

    /** The editors of the options, filled from the current values. */
    static final class Form {
        final JPanel panel = new JPanel();
        final JComboBox<ThemeOption> theme = new JComboBox<>(Main.themes);
        final JComboBox<String> language = new JComboBox<>();
        final JComboBox<String> font = new JComboBox<>(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        final JCheckBox checkOverlaps = new JCheckBox(text("pref_checkOverlaps"));
        // One check box per boolean field of each view option set.
        final Map<JCheckBox, Field> editorBoxes = new LinkedHashMap<>();
        final Map<JCheckBox, Field> displayBoxes = new LinkedHashMap<>();

        Form() {
            final MainOptions options = Main.mainOptions;
            theme.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus) {
                    // The list shows a theme's label rather than its toString; a null value (no
                    // selection) is drawn as empty text.
                    return super.getListCellRendererComponent(list,
                            value == null ? "" : ((ThemeOption) value).label, index, isSelected, cellHasFocus);
                }
            });
            // The theme whose key matches the saved one is selected; if none matches, the combo
            // keeps its first entry selected.
            for (ThemeOption option : Main.themes)
                if (option.key.equals(options.theme))
                    theme.setSelectedItem(option);
            // Each language code of the supported locales is listed once, in order: en_US and
            // en_GB yield a single "en".
            final List<String> languages = new ArrayList<>();
            for (Locale locale : Main.supportedLocales)
                if (!languages.contains(locale.getLanguage()))
                    languages.add(locale.getLanguage());
            // A saved language outside the supported set is still offered, so it stays selected
            // and is written back unchanged on OK.
            if (options.language != null && !languages.contains(options.language))
                languages.add(options.language);
            for (String code : languages)
                language.addItem(code);
            language.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus) {
                    final String code = (String) value;
                    // Each code is shown in its own language, followed by the code, e.g. "de" as
                    // "Deutsch (de)".
                    final String shown = code == null ? "" : new Locale(code).getDisplayLanguage(new Locale(code)) + " (" + code + ")";
                    return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
                }
            });
            language.setSelectedItem(options.language);
            // Editable, so a family that is not installed can still be typed in.
            font.setEditable(true);
            font.setSelectedItem(options.font_family);
            checkOverlaps.setSelected(options.checkOverlaps);

            // Two columns of label and editor; the last row pairs the overlap check box with the
            // note about restarting.
            final JPanel main = new JPanel(new GridLayout(0, 2, 6, 4));
            main.add(new JLabel(text("pref_theme")));
            main.add(theme);
            main.add(new JLabel(text("pref_language")));
            main.add(language);
            main.add(new JLabel(text("pref_font")));
            main.add(font);
            main.add(checkOverlaps);
            main.add(new JLabel(text("pref_restart")));

            final JPanel views = new JPanel(new GridLayout(1, 2, 6, 0));
            views.add(viewPanel(text("pref_editorView"), Main.editorOptions, editorBoxes));
            views.add(viewPanel(text("pref_displayView"), Main.displayOptions, displayBoxes));

            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(main);
            panel.add(Box.createVerticalStrut(8));
            panel.add(views);
        }

        private static JPanel viewPanel(String title, ViewOptions options, Map<JCheckBox, Field> boxes) {
            final JPanel p = new JPanel(new GridLayout(0, 1));
            p.setBorder(BorderFactory.createTitledBorder(title));
            // Every public boolean field of ViewOptions gets a box labelled by the key "pref_"
            // plus the field name, so a new field needs that key in the bundle. Fields of any
            // other type are skipped.
            for (Field field : ViewOptions.class.getFields()) {
                if (field.getType() != boolean.class)
                    continue;
                final JCheckBox box = new JCheckBox(text("pref_" + field.getName()));
                try {
                    box.setSelected(field.getBoolean(options));
                } catch (IllegalAccessException ex) {
                    // The checked exception is rethrown unchecked; getFields returns only public
                    // fields.
                    throw new IllegalStateException(ex);
                }
                boxes.put(box, field);
                p.add(box);
            }
            return p;
        }

        // Copies the edited values into the option sets.
        void apply() {
            final MainOptions options = Main.mainOptions;
            options.theme = ((ThemeOption) theme.getSelectedItem()).key;
            options.language = (String) language.getSelectedItem();
            final Object family = font.getSelectedItem();
            // A blank or empty font entry keeps the previous family, and typed text is trimmed, so
            // " Serif " is stored as "Serif".
            if (family != null && !family.toString().isBlank())
                options.font_family = family.toString().trim();
            options.checkOverlaps = checkOverlaps.isSelected();
            // Editor and display boxes are written into their own option sets.
            store(editorBoxes, Main.editorOptions);
            store(displayBoxes, Main.displayOptions);
        }

        /**
         * If one field cannot be set, the loop stops and the fields written before it keep their
         * new values.
         */
        private static void store(Map<JCheckBox, Field> boxes, ViewOptions options) {
            try {
                for (Map.Entry<JCheckBox, Field> entry : boxes.entrySet())
                    entry.getValue().setBoolean(options, entry.getKey().isSelected());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
