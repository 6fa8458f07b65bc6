/*
 * A Swing action that moves the symbolic simulator panel's trace selection to its first state, and
 * does nothing while the trace model holds no entries.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class FirstAction extends AbstractAction {
  private SymbolicSimulatorPanel owner;

  FirstAction(SymbolicSimulatorPanel owner) {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent ev) {
    // An empty trace has no first state.
    if (owner.traceModel.getSize() > 0) {
      owner.selectFirst();
    }
  }
}
