/*
 * Timer-style listener for random replay: each tick sets the owner's autoChoose flag and schedules
 * an update of the simulator.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RandomReplayTickListener implements ActionListener {
  private SymbolicSimulatorPanel owner;

  RandomReplayTickListener(SymbolicSimulatorPanel owner) {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    owner.autoChoose = true;
    owner.scheduleUpdate();
  }
}
