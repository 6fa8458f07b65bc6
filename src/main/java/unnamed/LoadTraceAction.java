/*
 * Swing action whose click simply calls the simulator panel's loadTraceFile; the String that
 * method returns is not used here.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LoadTraceAction extends AbstractAction
{
    private SymbolicSimulatorPanel panel;
    
    LoadTraceAction(final SymbolicSimulatorPanel panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent event) {
        this.panel.loadTraceFile();
    }
}
