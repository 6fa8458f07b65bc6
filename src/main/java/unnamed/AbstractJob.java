/*
 * Gives engine jobs an error handler that prints the trace, then shows the message on the Swing
 * event thread.
 */
package unnamed;

import com.talvitec.engine.Job;
import com.talvitec.gui.Main;

import java.awt.EventQueue;

public abstract class AbstractJob implements Job {
  public void error(final Throwable e) {
    e.printStackTrace();

    EventQueue.invokeLater(() -> Main.errorDialog.show(e.getMessage()));
  }
}
