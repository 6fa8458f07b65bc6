package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SetSecondFlagListener implements ActionListener {
  private SimulatorPanel2 owner;

  SetSecondFlagListener(SimulatorPanel2 simulatorPanel2) {
    owner = simulatorPanel2;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // The flag is set before scheduling, so the update sees it.
    owner.needsScroll = true;
    owner.scheduleUpdate();
  }
}
