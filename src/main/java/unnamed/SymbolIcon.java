/*
 * Paints a white background, then, in the icon's colour, a marker at the centre and/or a styled
 * horizontal line across the middle, drawn by the shared ShapeIconFactory. When both codes are 0,
 * the whole area is filled with the colour to make a plain swatch. An optional black border
 * outlines the bounds.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.util.Map;

import javax.swing.Icon;

public final class SymbolIcon implements Icon {

  private Color color;
  private char fillCode;
  private char strokeCode;
  private int width;
  private int height;
  private boolean bordered;
  private ShapeIconFactory shapeFactory;

  @Override
  public final int getIconHeight() {
    return height;
  }

  @Override
  public final int getIconWidth() {
    return width;
  }

  public SymbolIcon(final ShapeIconFactory shapeFactory, final Color color,
      final char fill, final char stroke, final int width,
      final int height, final boolean bordered) {
    this.shapeFactory = shapeFactory;
    this.color = color;
    this.fillCode = fill;
    this.strokeCode = stroke;
    this.width = width;
    this.height = height;
    // The bordered flag only controls whether a black border is drawn.
    this.bordered = bordered;
  }

  @Override
  public final void paintIcon(final Component c, final Graphics graphics, int x, int y) {
    final Graphics2D g = (Graphics2D) graphics;
    // Desktop font hints are applied first, then antialiasing is forced on for shapes and text.
    final Map desktopHints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
    if (desktopHints != null) {
      g.addRenderingHints(desktopHints);
    }
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    g.setColor(Color.white);
    g.fillRect(x, y, width, height);
    g.setColor(color);

    // The centre uses integer division, e.g. width 12 and height 11 give an offset of (6, 5).
    shapeFactory.drawShape(g, x + width / 2, y + height / 2, fillCode);
    if (strokeCode != (char) 0) {
      // The line runs from x to x+width-1, e.g. 0 to 23 for width 24, so it stays inside the icon.
      Line2D.Double line = new Line2D.Double(x, y + height / 2, x + width - 1,
          y + height / 2);
      shapeFactory.drawWithStroke(g, strokeCode, line);
    }
    // With both codes 0 this fills the icon with its colour; a white icon therefore looks blank.
    if (fillCode == (char) 0 && strokeCode == (char) 0) {
      g.fillRect(x, y, width, height);
    }
    if (bordered) {
      g.setColor(Color.black);
      // width-1 and height-1 keep the outline on the icon's last row and column of pixels.
      g.drawRect(x, y, width - 1, height - 1);
    }
  }
}
