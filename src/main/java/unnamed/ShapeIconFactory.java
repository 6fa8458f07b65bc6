/*
 * Builds small marker shapes centred on the origin, plus several stroke styles, and draws them by
 * one-letter code. drawShape moves a marker to a point and outlines it. drawWithStroke and
 * drawDotted draw a given shape with a dash pattern and then restore the caller's stroke.
 * createIcon wraps this drawing in a SymbolIcon. getSimpleIcons and getWideIcons build list
 * renderers on first use: icon 0 is a blank white swatch, and icon i shows shapeCodes[i-1] or
 * strokeCodes[i-1].
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public final class ShapeIconFactory {

  private Shape diamond;
  private Shape triangleUp;
  private Shape triangleDown;
  private Shape triangleLeft;
  private Shape triangleRight;
  private Shape circle;
  private Shape square;
  private Shape dot;

  /**
   * One transform shared by every drawShape call on this factory.
   */
  private AffineTransform transform = new AffineTransform();

  /**
   * This order fixes the icon positions in getSimpleIcons: code k appears at icon index k+1, e.g.
   * 'p' at 1 and 'r' at 8.
   */
  public static final char[] shapeCodes = {
      'p', 'd', 't', 'u',
      'v', 'w', 'c', 'r',
  };

  /**
   * Nine indices, one for each icon built by getSimpleIcons (eight shape codes plus the blank at
   * 0).
   */
  public static final Integer[] shapeIndices = {
      0, 1, 2, 3, 4, 5, 6, 7, 8
  };

  /**
   * Stroke codes: 'l' solid, 'k' dash, 'm' dot, 'n' dash-dot. They become wide icons 1 to 4.
   */
  public static final char[] strokeCodes = {'l', 'k', 'm', 'n'};

  /**
   * Five indices, one for each icon built by getWideIcons (four stroke codes plus the blank at 0).
   */
  public static final Integer[] strokeIndices = {
      0, 1, 2, 3, 4
  };

  /**
   * Width 1, miter limit 1. Dash arrays alternate on and
   * off lengths, e.g. {5, 3} is 5 drawn and 3 skipped.
   */
  private Stroke solidStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1);
  /**
   * Phase 2 starts the pattern two units into the first dash. The dash-dot pattern {5, 3, 1, 3}
   * repeats every 12 units.
   */
  private Stroke dashStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[]{5, 3}, 2);
  private Stroke dotStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[]{1, 3}, 0);
  private Stroke dashDotStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[]{5, 3, 1, 3}, 2);
  /**
   * No code letter selects this pattern; only drawDotted uses it.
   */
  private Stroke dottedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[]{1, 2}, 0);

  private IconListRenderer simpleIcons = null;
  private IconListRenderer wideIcons = null;

  /**
   * An unknown code, including char 0, draws nothing. The marker is outlined, not filled, and the
   * solid stroke is left set on g afterwards.
   */
  public final void drawShape(final Graphics2D g, double x, double y, char symbol) {
    Shape shape = null;
    switch (symbol) {
      default:
        break;
      case 'p':
        shape = dot;
        break;
      case 'c':
        shape = circle;
        break;
      case 'd':
        shape = diamond;
        break;
      case 'r':
        shape = square;
        break;
      case 't':
        shape = triangleUp;
        break;
      case 'u':
        shape = triangleDown;
        break;
      case 'v':
        shape = triangleLeft;
        break;
      case 'w':
        shape = triangleRight;
        break;
    }
    if (shape == null) {
      return;
    }
    // setToTranslation replaces the whole transform, so offsets from earlier calls do not build
    // up.
    transform.setToTranslation(x, y);
    g.setStroke(solidStroke);
    g.draw(transform.createTransformedShape(shape));
  }

  /**
   * An unknown code, including char 0, returns without drawing.
   */
  public final void drawWithStroke(final Graphics2D g, char symbol, final Shape shape) {
    Stroke stroke = null;
    switch (symbol) {
      default:
        break;
      case 'l':
        stroke = solidStroke;
        break;
      case 'k':
        stroke = dashStroke;
        break;
      case 'm':
        stroke = dotStroke;
        break;
      case 'n':
        stroke = dashDotStroke;
        break;
    }
    if (stroke == null) {
      return;
    }

    // The old stroke is saved so the caller's stroke is restored after drawing.
    final Stroke oldStroke = g.getStroke();

    g.setStroke(stroke);
    g.draw(shape);
    g.setStroke(oldStroke);
  }

  public final void drawDotted(final Graphics2D g, final Shape shape) {
    final Stroke oldStroke = g.getStroke();

    g.setStroke(dottedStroke);
    g.draw(shape);
    g.setStroke(oldStroke);
  }

  public final Icon createIcon(Color color, char fillShape, char stroke,
      int width, int height, boolean border) {
    return new SymbolIcon(this, color, fillShape, stroke, width, height, border);
  }

  public ShapeIconFactory() {
    // Every shape is centred on (0, 0) with a reach of 3. h = 3√3/2 ≈ 2.598 places the triangle
    // corners at (0, -3) and (±2.598, 1.5), an equilateral triangle whose circumradius is 3.
    // Java2D's y axis points down, so (0, -3) is the top corner.
    final double h = 3 * Math.sqrt(3) / 2;
    Path2D.Double pathUp = new Path2D.Double();
    pathUp.moveTo(0, -3);
    pathUp.lineTo(h, 1.5);
    pathUp.lineTo(-h, 1.5);
    pathUp.closePath();
    triangleUp = pathUp;

    Path2D.Double pathDown = new Path2D.Double();
    pathDown.moveTo(0, 3);
    pathDown.lineTo(-h, -1.5);
    pathDown.lineTo(h, -1.5);
    pathDown.closePath();
    triangleDown = pathDown;

    Path2D.Double pathLeft = new Path2D.Double();
    pathLeft.moveTo(-3, 0);
    pathLeft.lineTo(1.5, -h);
    pathLeft.lineTo(1.5, h);
    pathLeft.closePath();
    triangleLeft = pathLeft;

    Path2D.Double pathRight = new Path2D.Double();
    pathRight.moveTo(3, 0);
    pathRight.lineTo(-1.5, h);
    pathRight.lineTo(-1.5, -h);
    pathRight.closePath();
    triangleRight = pathRight;

    Path2D.Double d = new Path2D.Double();
    d.moveTo(0, -3);
    d.lineTo(3, 0);
    d.lineTo(0, 3);
    d.lineTo(-3, 0);
    d.closePath();

    diamond = d;
    // The square and circle span 6 units and the dot spans 2, all centred on the origin.
    square = new Rectangle2D.Double(-3, -3, 6, 6);
    dot = new Rectangle2D.Double(-1, -1, 2, 2);
    circle = new Ellipse2D.Double(-3, -3, 6, 6);
  }

  /**
   * Built once on first call. Icon 0 has both codes 0 and a white colour, so SymbolIcon paints it
   * as a plain white 12x11 block.
   */
  public final IconListRenderer getSimpleIcons() {
    if (simpleIcons == null) {
      final Icon[] simpleIconArray = new Icon[shapeCodes.length + 1];
      simpleIconArray[0] = createIcon(Color.WHITE, (char) 0, (char) 0,
          12, 11, false);
      for (int i = 1; i < simpleIconArray.length; ++i) {
        simpleIconArray[i] =
            createIcon(Color.BLACK, shapeCodes[i - 1], (char) 0,
                12, 11, false);
      }
      simpleIcons = new IconListRenderer(simpleIconArray);
      simpleIcons.setPreferredSize(new Dimension(16, 17));
    }
    return simpleIcons;
  }

  /**
   * Built once on first call. Each 24x11 icon draws a horizontal line in one stroke style instead
   * of a marker.
   */
  public final IconListRenderer getWideIcons() {
    if (wideIcons == null) {
      final Icon[] wideIconArray = new Icon[strokeCodes.length + 1];
      wideIconArray[0] = createIcon(Color.WHITE, (char) 0, (char) 0,
          24, 11, false);
      for (int i = 1; i < wideIconArray.length; ++i) {
        wideIconArray[i] =
            createIcon(Color.BLACK, (char) 0, strokeCodes[i - 1],
                24, 11, false);
      }
      wideIcons = new IconListRenderer(wideIconArray);
      wideIcons.setPreferredSize(new Dimension(24, 17));
    }
    return wideIcons;
  }
}
