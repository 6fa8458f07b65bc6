/*
 * Swing action that moves the owner's trace selection forward by one. With nothing selected (a
 * negative index) it jumps to entry 0, and at the last entry it leaves the selection unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NextAction extends AbstractAction {
  private SymbolicSimulatorPanel owner;

  NextAction(SymbolicSimulatorPanel owner) {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent ev) {
    int index;
    if ((index = owner.getSelectedTraceIndex()) < 0) {
      owner.selectTraceIndex(0);
      return;
    }

    if (!owner.traceModel.isLastIndex(index)) {
      owner.selectTraceIndex(index + 1);
    }
  }
}
