package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LastAction extends AbstractAction {
  private SimulatorPanel2 owner;

  LastAction(SimulatorPanel2 simulatorPanel2) {
    owner = simulatorPanel2;
  }

  @Override
  public final void actionPerformed(ActionEvent ev) {
    // The size check keeps an empty trace from selecting index -1.
    if (owner.traceModel.getSize() > 0) {
      owner.selectIndex(owner.traceModel.getSize() - 1);
    }
  }
}
