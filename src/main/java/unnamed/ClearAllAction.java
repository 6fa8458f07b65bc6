package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ClearAllAction extends AbstractAction {
  private SymbolicSimulatorPanel owner;

  ClearAllAction(SymbolicSimulatorPanel owner) {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent ev) {
    // On an empty trace nothing is cleared.
    if (owner.traceModel.getSize() > 0) {
      owner.clearAll();
    }
  }
}
