/*
 * Edits one query's formula and comment text, and offers an options button whose popup menu holds
 * engine settings for that query. setQuery moves the query and event listeners from the previous
 * query to the new one. refresh then copies the query's formula and comment into the two editors
 * and enables or disables the controls. Document, focus, popup and hierarchy listeners are
 * separate classes, each given this panel at construction. The options button is enabled only when
 * a query and engine options are both present.
 */
package unnamed;

import com.talvitec.engine.EngineOptions;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.UIManager;

@ComponentNames({"formulaEditor", "optionsButton", "commentEditor"})
public class QueryEditorPanel extends JPanel {

  Query query;
  JTextArea formulaEditor;
  JTextArea commentEditor;
  JButton optionsButton;

  // Popup opened from the options button; engineOptionsMenu receives it in the constructor and
  // manages its contents.
  final JPopupMenu optionsMenu = new JPopupMenu();
  EngineOptions engineOptions = null;

  // formulaText and commentText hold the snapshot taken by captureText, and textEdited records
  // that a snapshot was taken.
  String formulaText;
  String commentText;

  private final Icon optionsIcon = IconLoader.loadIcon("com/talvitec/resource/svg/options.svg", 24, 24);
  private final Icon optionsEditedIcon = IconLoader.loadIcon("com/talvitec/resource/svg/options_edited.svg", 24, 24);

  boolean textEdited;
  // refresh sets syncing to false before writing query text into the editors and back to true
  // afterwards, but only when a query is present. After a refresh with no query it stays false.
  boolean syncing = true;

  private final Color disabledBackground = Color.lightGray;
  // Taken from formulaEditor right after the UI is built, so setEnabled(true) restores the
  // look-and-feel's own background.
  private final Color enabledBackground;

  final EngineOptionsMenu engineOptionsMenu;
  private final QueryListener queryListener;
  private final EventListener eventListener;

  // Passing null disables the options button on the following refresh, because refresh enables it
  // only for non-null engine options.
  public final void setEngineOptions(EngineOptions options) {
    engineOptions = options;
    engineOptionsMenu.setEngineOptions(options);
    refresh();
  }

  // super.setEnabled is not called, so the panel's own enabled flag stays unchanged. Only
  // editability, editor backgrounds and the button state follow the argument.
  @Override
  public void setEnabled(boolean enabled) {
    formulaEditor.setBackground(enabled ? enabledBackground : disabledBackground);
    commentEditor.setBackground(enabled ? enabledBackground : disabledBackground);
    formulaEditor.setEditable(enabled);
    commentEditor.setEditable(enabled);
    optionsButton.setEnabled(enabled);
  }

  public QueryEditorPanel() {
    engineOptionsMenu = new EngineOptionsMenu(optionsMenu);
    queryListener = new QueryEditorRefreshListener(this);
    eventListener = new SettingsPropertyListener(this);
    // The constructor never assigns formulaEditor, commentEditor or optionsButton itself, and
    // every use of them comes after this insert call.
    new UiBuilder(this).insert("xml/QueryEditor.xml", this);

    enabledBackground = formulaEditor.getBackground();

    QueryEditorFocusListener focusListener = new QueryEditorFocusListener(this);
    // With Main.mainOptions null, neither editor gets the focus listener or the custom font.
    if (Main.mainOptions != null) {
      Font textFieldFont = UIManager.getFont("TextField.font");
      Map fontAttributes;

      // The family comes from the main options and the size from the look-and-feel's TextField
      // font. Ligatures are switched on through the attribute map and a derived font.
      final Font editorFont = new Font(Main.mainOptions.font_family, Font.PLAIN, textFieldFont.getSize());
      fontAttributes = editorFont.getAttributes();
      fontAttributes.put(TextAttribute.LIGATURES, TextAttribute.LIGATURES_ON);
      final Font derivedFont = editorFont.deriveFont(fontAttributes);

      formulaEditor.addFocusListener(focusListener);
      formulaEditor.setFont(derivedFont);
      commentEditor.addFocusListener(focusListener);
      commentEditor.setFont(derivedFont);
    }

    formulaEditor.getDocument().addDocumentListener(new FormulaChangeListener(this));
    commentEditor.getDocument().addDocumentListener(new CommentChangeListener(this));
    if (optionsButton == null) {
      System.err.println("null!");
    }

    Insets margin = optionsButton.getMargin();
    // All four insets take the bottom value, e.g. top 2, left 14, bottom 2, right 14 becomes 2 on
    // every side.
    margin.right = margin.left = margin.top = margin.bottom;
    optionsButton.setMargin(margin);
    optionsButton.setToolTipText("Customize verification options for this particular query");
    // Stays disabled until refresh finds both a query and engine options.
    optionsButton.setEnabled(false);
    optionsButton.setIcon(optionsIcon);
    // Wrapping the label in html makes Swing render it as HTML.
    optionsButton.setText(String.format("<html>%s</html>", optionsButton.getText()));
    optionsButton.addActionListener(new OptionsButtonListener(this));

    optionsMenu.setInvoker(optionsButton);
    optionsMenu.addPopupMenuListener(new PopupMenuHideListener(this));

    addHierarchyListener(new HierarchyParentListener(this));
  }

  // Copies the current editor text into the snapshot fields and marks them as taken.
  public final void captureText() {
    formulaText = formulaEditor.getText();
    commentText = commentEditor.getText();
    textEdited = true;
  }

  public final void setQuery(Query query) {
    // Listeners are removed from the old query first; otherwise it would keep notifying this panel
    // after being replaced.
    if (this.query != null) {
      this.query.removeQueryListener(queryListener);
      this.query.removeListener(eventListener);
    }
    this.query = query;
    // This first refresh runs even for null, clearing and disabling the editors. A non-null query
    // is refreshed again after the menu has been given the new element.
    refresh();
    if (query != null) {
      query.addQueryListener(queryListener);
      query.addListener(eventListener);
      engineOptionsMenu.setElement(query);
      refresh();
    }
  }

  final void refresh() {
    syncing = false;
    if (query != null) {
      formulaEditor.setText(query.getFormula());
      commentEditor.setText(query.getComment());
      formulaEditor.setEnabled(true);
      commentEditor.setEnabled(true);
      optionsButton.setEnabled(engineOptions != null);
      // A query with its own settings shows the edited options icon.
      updateOptionsIcon(query.getSettings() != null);
      syncing = true;
    } else {
      updateOptionsIcon(false);
      formulaEditor.setText("");
      commentEditor.setText("");
      formulaEditor.setEnabled(false);
      commentEditor.setEnabled(false);
      optionsButton.setEnabled(false);
    }
  }

  final void updateOptionsIcon(boolean edited) {
    optionsButton.setIcon(edited ? optionsEditedIcon : optionsIcon);
  }
}
