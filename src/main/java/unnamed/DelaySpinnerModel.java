/*
 * Spinner model whose value lives in the panel: reads return the simulation model position and
 * writes go to panel.setDelay. Stepping stays inside the delay ranges of the selected transition,
 * moving by 0.1 within a range and jumping to the neighbouring range at its edge, wrapping around
 * at both ends.
 */
package unnamed;

import com.talvitec.engine.Range;
import com.talvitec.engine.RangeSet;

import javax.swing.SpinnerNumberModel;

final class DelaySpinnerModel
extends SpinnerNumberModel {
    private SimulatorPanel panel;

    DelaySpinnerModel(SimulatorPanel panel) {
        this.panel = panel;
        this.setMinimum(0.0);
    }

    public final void setValue(Object v) {
        if (v instanceof Double) {
            this.panel.setDelay((Double) v);
            return;
        }
        throw new IllegalArgumentException();
    }

    public final Object getValue() {
        // With no selected trace entry the spinner shows 0.0.
        if (this.panel.getSelectedTraceIndex() >= 0) {
            return this.panel.simulationModel.position;
        }
        return 0.0;
    }

    public final Object getNextValue() {
        int i = this.panel.simulationModel.selectedIndex;
        if (i == -1) {
            return 0;
        }
        double value = (Double)this.getValue();
        RangeSet ranges = this.panel.simulationModel.transitions[i].getRanges();
        Range range = ranges.getClosestRange(value);
        // E.g. ranges [0,1] and [3,5]: 1 steps to 3, 5 wraps to 0, and 0.95 steps to 1.0 because
        // of the cap at the range end.
        if (range.end == value) {
            i = ranges.getRanges().indexOf(range);
            ++i;
            if (i >= ranges.getRanges().size()) {
                i = 0;
            }
            range = ranges.getRanges().get(i);
            return range.start;
        }
        return Math.min(range.end, value + 0.1);
    }

    public final Object getPreviousValue() {
        int i = this.panel.simulationModel.selectedIndex;
        if (i == -1) {
            return 0;
        }
        double value = (Double)this.getValue();
        RangeSet ranges = this.panel.simulationModel.transitions[i].getRanges();
        Range range = ranges.getClosestRange(value);
        // With the same ranges, 3 steps back to 1, 0 wraps to 5, and 3.05 steps to 3.0 because of
        // the floor at the range start.
        if (range.start == value) {
            i = ranges.getRanges().indexOf(range);
            --i;
            if (i == -1) {
                i = ranges.getRanges().size() - 1;
            }
            range = ranges.getRanges().get(i);
            return range.end;
        }
        return Math.max(range.start, value - 0.1);
    }

    /**
     * Overridden to make the inherited protected method public, so other classes can notify the
     * spinner's listeners.
     */
    public final void fireStateChanged() {
        super.fireStateChanged();
    }
}
