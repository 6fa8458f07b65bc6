/*
 * Background worker that asks the engine for transitions of the simulator's latest state away from
 * the event thread. wakeUp sets a pending flag and notifies. run waits for that flag, clears it,
 * takes owner.lastState, sets the selected strategy while holding the engine's lock, and requests
 * the transitions. Results and errors return to the event thread through EventQueue.invokeLater,
 * and results and evaluation errors are applied only if lastState is still the state that was
 * taken. The thread starts itself in its constructor and runs until interrupted.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineException;
import com.talvitec.gui.Main;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;

import java.awt.EventQueue;
import java.util.ArrayList;

final class TransitionUpdateThread extends Thread {

  /**
   * Guarded by this object's monitor. Several wakeUp calls before the thread runs collapse into
   * one computation on the newest state.
   */
  private boolean pending = false;

  private SymbolicSimulatorPanel owner;

  public TransitionUpdateThread(SymbolicSimulatorPanel owner) {
    super("Simulator.updateThread");
    this.owner = owner;
    start();
  }

  @Override
  public final void run() {
    try {
      while (true) {
        SymbolicState state;
        synchronized (this) {
          // Waiting in a loop means a spurious wakeup cannot start a computation without a pending
          // request.
          while (!pending) {
            wait();
          }
          pending = false;
          state = owner.lastState;
        }
        final Engine engine = owner.inspector.engine;
        // Holding the engine's lock keeps code that also locks the engine from running between
        // setStrategy and getTransitions.
        synchronized (engine) {
          try {
            engine.setStrategy(owner.selectedStrategy, true);
            final ArrayList transitions = engine.getTransitions((TalvitecSystem) owner.documentHolder.value, state);
            EventQueue.invokeLater(new Runnable() {
              @Override
              @SuppressWarnings({"unchecked"})
              public void run() {
                // results for an outdated state are ignored
                if (owner.lastState == state) {
                  owner.trackingChoices = true;
                  // A null list shows the message and leaves the choices unchanged, but
                  // trackingChoices has already been set to true.
                  if (transitions == null) {
                    Main.errorDialog.showError(SymbolicSimulatorPanel.NO_TRANSITIONS_MESSAGE);
                    return;
                  }
                  owner.setChoices(transitions);
                  owner.scheduleUpdate();
                }
              }
            });
          } catch (final CannotEvaluateException e) {
            EventQueue.invokeLater(new Runnable() {
              @Override
              public void run() {
                if (owner.lastState == state) {
                  owner.trackingChoices = true;
                  owner.showEvaluationError(e);
                }
              }
            });
          } catch (final EngineException e) {
            // Engine errors are shown even when the state is already outdated.
            EventQueue.invokeLater(new Runnable() {
              @Override
              public void run() {
                Main.errorDialog.showError("ServerException: \n" + e.getMessage());
              }
            });
          }
        }
      }
    } catch (InterruptedException e) {
      // interruption ends the thread
    }
  }

  /**
   * Synchronized so the flag is set and notify is called under the same monitor that run waits on.
   */
  public final synchronized void wakeUp() {
    pending = true;
    notify();
  }
}
