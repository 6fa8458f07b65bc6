/*
 * Paints an LscTemplate through LscDrawingEditor below a one-line caption made of the given name
 * and the template's name property. setTemplate sizes the panel to the template picture's bounds
 * plus a 24-pixel caption strip. paintComponent shifts the drawing by those same bounds, so the
 * picture's top-left corner lands just under the caption.
 */
package unnamed;

import com.talvitec.model.Translator;
import com.talvitec.model.core2.lsc.LscTemplate;

import javax.swing.JPanel;

/** Draws the scenario (LSC) process next to the symbolic simulator's message chart. */
public class ScenarioView extends JPanel {
    private final String name;
    private LscTemplate template;

    public ScenarioView(final SymbolicSimulatorPanel owner, final String name, final Translator translator) {
        this.name = name;
    }

    public void setTemplate(final LscTemplate template) {
        this.template = template;
        final java.awt.geom.Rectangle2D b = LscDrawingEditor.pictureBounds(template);
        setPreferredSize(new java.awt.Dimension((int) b.getWidth(), (int) b.getHeight() + 24));
        revalidate();
        repaint();
    }

    // Shows the scenario's name and the name of its template above its chart.
    @Override
    protected void paintComponent(final java.awt.Graphics g) {
        super.paintComponent(g);
        g.drawString(this.name + (this.template == null ? "" : ": " + this.template.getPropertyValue("name")), 6, 16);
        if (this.template == null)
            return;
        final java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
        final java.awt.geom.Rectangle2D b = LscDrawingEditor.pictureBounds(this.template);
        // Moves the picture's minimum corner to (0, 24); a picture whose bounds start at (40, 10)
        // is shifted by (-40, 14).
        g2.translate(-b.getMinX(), 24 - b.getMinY());
        LscDrawingEditor.paintLsc(g2, this.template, null);
        g2.dispose();
    }
}
