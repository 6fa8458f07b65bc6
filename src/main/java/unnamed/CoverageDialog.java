/*
 * Builds a read-only table with one row per process, filled by addProcess, and a text area below
 * it. Selecting a row shows that row's visited locations and taken edges, which are kept in a
 * parallel list.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/** Shows per process how many locations and edges a trace covered. */
public final class CoverageDialog extends JDialog {
    final DefaultTableModel rows = new DefaultTableModel(new Object[] {"Process", "Steps", "Locations", "Edges"}, 0) {
        @Override
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }
    };
    // The covered locations and edges of each row, shown below the table for the selected row.
    private final List<String> details = new ArrayList<String>();
    private final JTable table = new JTable(this.rows);
    private final JTextArea text = new JTextArea();

    public CoverageDialog(final String title) {
        setTitle(title);
        this.text.setEditable(false);
        // details is indexed by table row. This holds because addProcess grows rows and details
        // together and the table has no sorter. With no row selected, the text is cleared.
        this.table.getSelectionModel().addListSelectionListener(e -> {
            final int row = this.table.getSelectedRow();
            this.text.setText(row < 0 ? "" : this.details.get(row));
            // Moving the caret to 0 shows each new row's text from the top.
            this.text.setCaretPosition(0);
        });
        final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(this.table), new JScrollPane(this.text));
        split.setResizeWeight(0.4);
        getContentPane().add(split, BorderLayout.CENTER);
    }

    public void addProcess(final String name, final int steps, final ArrayList locations, final int locationCount,
            final ArrayList edges, final int edgeCount) {
        this.rows.addRow(new Object[] {name, steps, ratio(locations.size(), locationCount), ratio(edges.size(), edgeCount)});
        final StringBuilder b = new StringBuilder("Visited locations:");
        for (final Object location : locations) {
            b.append("\n  ").append(location);
        }
        b.append("\nTaken edges:");
        for (final Object edge : edges) {
            b.append("\n  ").append(edge);
        }
        this.details.add(b.toString());
    }

    private static String ratio(final int covered, final int total) {
        // Gives covered of total with an integer percentage. For example, 3 of 8 gives "3/8 (37%)"
        // since 300/8 truncates. A total of 0 gives just "0/0", with no division.
        return covered + "/" + total + (total > 0 ? " (" + 100 * covered / total + "%)" : "");
    }
}
