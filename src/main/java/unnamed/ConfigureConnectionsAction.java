/*
 * Shows the stored connections, except the one named Bundled, in a list with Add, Edit and Remove
 * buttons inside an OK/Cancel dialog. Add and Edit open a second dialog through edit, which
 * returns an Item or null. Only OK on the outer dialog writes anything: store replaces the
 * Preferences children with the edited Items, and the window is then given the list reloaded from
 * that store. Cancel leaves both the store and the window untouched.
 */
package unnamed;

import com.talvitec.engine.connection.CommandConnection;
import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.connection.LocalConnection;
import com.talvitec.engine.connection.RemoteConnection;
import com.talvitec.gui.Main;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Edits the list of engine server connections (Local executable, Remote host and port, Command
 * line), stores it under the Preferences node SimulationTracker.loadConnections reads, and gives
 * the new list to the window.
 */
final class ConfigureConnectionsAction extends AbstractAction {
    /**
     * Absolute Preferences path; each connection is one child node named after it.
     */
    static final String NODE = "/com/talvitec/gui/connections";
    private SystemInspector frame;

    ConfigureConnectionsAction(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        final DefaultListModel<Item> items = new DefaultListModel<>();
        // The connection named Bundled is kept out of the editable list, and edit refuses that
        // name, so no Item ever carries it.
        for (final Object c : SimulationTracker.loadConnections())
            if (!"Bundled".equals(((Connection) c).getName()))
                items.addElement(new Item((Connection) c));
        final JList<Item> list = new JList<>(items);
        final JButton add = new JButton("Add...");
        final JButton edit = new JButton("Edit...");
        final JButton remove = new JButton("Remove");
        // Add appends only a completed edit; a cancelled or rejected one returns null and changes
        // nothing.
        add.addActionListener(e -> {
            final Item item = edit(null);
            if (item != null)
                items.addElement(item);
        });
        edit.addActionListener(e -> {
            final int i = list.getSelectedIndex();
            // With no row selected, i is -1 and no dialog opens; an accepted edit replaces the row
            // in place, keeping its position.
            final Item item = i < 0 ? null : edit(items.get(i));
            if (item != null)
                items.set(i, item);
        });
        remove.addActionListener(e -> {
            // Remove does nothing when no row is selected.
            if (list.getSelectedIndex() >= 0)
                items.remove(list.getSelectedIndex());
        });
        final JPanel buttons = new JPanel(new GridLayout(0, 1));
        buttons.add(add);
        buttons.add(edit);
        buttons.add(remove);
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.EAST);
        // Edits so far live only in items; anything but OK discards them.
        if (JOptionPane.showConfirmDialog(frame, panel, "Engine Connections", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return;
        final List<Item> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++)
            result.add(items.get(i));
        store(result);
        // The window gets the list as SimulationTracker reads it back from the store, not the Item
        // objects themselves.
        frame.setupConnections(SimulationTracker.loadConnections());
    }

    // Asks for one connection; null when cancelled or incomplete.
    private Item edit(final Item old) {
        final JTextField name = new JTextField(old == null ? "" : old.name, 20);
        final JComboBox<String> type = new JComboBox<>(new String[] { "Local", "Remote", "Command" });
        final JTextField value = new JTextField(old == null ? "" : old.value, 20);
        // A new connection starts with port 2350, the same value Item gives non-Remote
        // connections.
        final JTextField port = new JTextField(old == null ? "2350" : old.port, 6);
        // The stored type string matches one of the three combo entries, so this preselects it.
        if (old != null)
            type.setSelectedItem(old.type);
        final JPanel panel = new JPanel(new GridLayout(0, 2));
        panel.add(new JLabel("Name"));
        panel.add(name);
        panel.add(new JLabel("Type"));
        panel.add(type);
        panel.add(new JLabel("Executable / host / command"));
        panel.add(value);
        panel.add(new JLabel("Port (Remote)"));
        panel.add(port);
        if (JOptionPane.showConfirmDialog(frame, panel, "Connection", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return null;
        final String n = name.getText().trim();
        // Names become Preferences node names, where a slash would split the path into nested
        // nodes, so such names are rejected, as are Bundled and a blank name.
        if (n.isEmpty() || n.equals("Bundled") || n.contains("/"))
            return null;
        // The port must parse as an int for every type, though only Remote stores it; a port such
        // as "abc" makes the whole edit return null.
        try {
            Integer.parseInt(port.getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return new Item(n, (String) type.getSelectedItem(), value.getText().trim(), port.getText().trim());
    }

    /** Replaces the stored connections by these. */
    static void store(final List<Item> items) {
        final Preferences root = Preferences.userRoot().node(NODE);
        try {
            // Every child node is deleted first, so a connection removed in the dialog also
            // disappears from the store.
            for (final String child : root.childrenNames())
                root.node(child).removeNode();
            for (final Item item : items) {
                final Preferences node = root.node(item.name);
                node.put("type", item.type);
                // Each type stores only its own keys: Remote the host and port, Local the
                // executable, anything else the command.
                if (item.type.equals("Remote")) {
                    node.put("serverHost", item.value);
                    node.putInt("serverPort", Integer.parseInt(item.port));
                } else if (item.type.equals("Local"))
                    node.put("executable", item.value);
                else
                    node.put("command", item.value);
            }
            // Flushing forces the writes out, so a backing-store failure is reported here in the
            // error dialog.
            root.flush();
        } catch (BackingStoreException e) {
            Main.errorDialog.show("Cannot store the connections: " + e.getMessage());
        }
    }

    /** One connection as edited: name, type and its values. */
    static final class Item {
        /**
         * All four are kept as typed strings; port is parsed only when a Remote item is stored.
         */
        final String name, type, value, port;

        Item(final String name, final String type, final String value, final String port) {
            this.name = name;
            this.type = type;
            this.value = value;
            this.port = port;
        }

        /**
         * Maps a loaded connection onto the three type names. A connection that is neither Remote
         * nor Local is read as a CommandConnection, and non-Remote ones get port 2350.
         */
        Item(final Connection c) {
            this(c.getName(), c instanceof RemoteConnection ? "Remote" : c instanceof LocalConnection ? "Local" : "Command",
                    c instanceof RemoteConnection ? ((RemoteConnection) c).getHost()
                            : c instanceof LocalConnection ? ((LocalConnection) c).getExecutable()
                            : ((CommandConnection) c).getCommand(),
                    c instanceof RemoteConnection ? Integer.toString(((RemoteConnection) c).getPort()) : "2350");
        }

        @Override
        public String toString() {
            // List text: name srv, type Remote, host h and port 2350 give "srv (Remote: h:2350)";
            // other types omit the port.
            return name + " (" + type + ": " + value + (type.equals("Remote") ? ":" + port : "") + ")";
        }
    }
}
