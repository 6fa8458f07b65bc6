/*
 * Swing action that selects the last entry of the owner's trace model, e.g. index 4 in a
 * five-entry trace. It does nothing when the trace is empty.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LastAction extends AbstractAction {
  private TabPanel owner;

  LastAction(TabPanel owner) {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent ev) {
    if (owner.getTraceModel().getSize() > 0) {
      owner.selectTraceIndex(owner.getTraceModel().getSize() - 1);
    }
  }
}
