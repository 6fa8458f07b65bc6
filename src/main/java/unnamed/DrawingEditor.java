package unnamed;

import com.talvitec.model.core2.AbstractTemplate;

import javax.swing.JPanel;

/**
 * The drawing area of one template in the editor. Its element tables hold the drawn elements;
 * the drawing bounds only grow (see BoundsUpdater).
 */
public abstract class DrawingEditor extends JPanel {
    public AbstractTemplate template;
    public Object context;
    public ElementTable elements;
    boolean boundsPending;
    double minX, minY, maxX, maxY;

    public ElementTable tableFor(AbstractTemplate template) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void beginUpdate() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void markDirty(int index) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setHighlight(int index) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateBounds() {
        throw new UnsupportedOperationException("not written yet");
    }
}
