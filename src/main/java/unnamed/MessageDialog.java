package unnamed;

import java.awt.BorderLayout;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A message box of one kind (error, warning, information) with a fixed title. appendMessage
 * collects messages in a window that stays open.
 */
public final class MessageDialog {
    private final JFrame owner;
    private final String title;
    private final int messageType;
    private JDialog log;
    private JTextArea logText;

    public MessageDialog(JFrame owner, String title, int messageType) {
        this.owner = owner;
        this.title = title;
        this.messageType = messageType;
    }

    public void show(String message) {
        JOptionPane.showMessageDialog(owner, message, title, messageType);
    }

    public void showMessage(String message) {
        show(message);
    }

    public void showError(String message) {
        show(message);
    }

    // The details follow the message on the lines below it.
    public void showWarning(String message, String details) {
        show(message + "\n" + details);
    }

    // The stack trace is shown in a scrollable text area.
    public void showException(Throwable e) {
        final StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        final JTextArea text = new JTextArea(trace.toString(), 15, 60);
        text.setEditable(false);
        JOptionPane.showMessageDialog(owner, new JScrollPane(text), title, messageType);
    }

    public void appendMessage(String message) {
        if (log == null) {
            logText = new JTextArea(15, 60);
            logText.setEditable(false);
            log = new JDialog(owner, title, false);
            log.add(new JScrollPane(logText), BorderLayout.CENTER);
            log.pack();
            log.setLocationRelativeTo(owner);
        }
        logText.append(message.endsWith("\n") ? message : message + "\n");
        log.setVisible(true);
    }
}
