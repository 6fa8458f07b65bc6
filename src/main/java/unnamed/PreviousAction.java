/*
 * Swing action that moves the owner's trace selection back by one. With nothing selected it jumps
 * to the last entry, and at index 0 it leaves the selection unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PreviousAction extends AbstractAction {
  private SymbolicSimulatorPanel owner;

  PreviousAction(SymbolicSimulatorPanel owner) {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent ev) {
    int index;
    if ((index = owner.getSelectedTraceIndex()) < 0) {
      // When the trace model is empty, size minus one asks for index -1.
      owner.selectTraceIndex(owner.traceModel.getSize() - 1);
      return;
    }

    if (index > 0) {
      owner.selectTraceIndex(index - 1);
    }
  }
}
