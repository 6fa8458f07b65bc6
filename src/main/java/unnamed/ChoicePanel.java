package unnamed;

import com.talvitec.engine.Range;
import com.talvitec.gui.Main;
import com.talvitec.model.system.concrete.ConcreteTransition;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

/**
 * Shows available choices as bars.
 * The X axis corresponds to time, while the Y axis corresponds to the different choices.
 * The currently selected simulation time is indicated on the X axis as a vertical line.
 * The names of the choices are drawn at the left edge of the view.
 */
public final class ChoicePanel extends JPanel 
	implements ChoiceListener,Scrollable {
    /**
     * Set when the position changes and cleared at the end of the next paint, because scrolling
     * needs the viewport extent, which is read during painting.
     */
    private boolean scrollPending = false;
	
    /** Maximum X value on the selector and simulator */
    double timeSpan = 10;
    /** Font used to print info */
    private final static Font font = UIManager.getFont("Label.font").deriveFont(Font.PLAIN);
    /**
     * Initial estimate only; paintComponent overwrites it from the real font metrics. Row 0 holds
     * the time scale, so transition i is drawn at y = (i+1)*rowHeight.
     */
    int rowHeight = Math.round(1.214f*(font.getSize()))+1;
    /** Current scale: how many pixels per time unit in the x axis */
    double pixelsPerUnit = 30.0;

    /** Hover state of each range of each transition */
    boolean[][] hover;
    
	/** Position where the mouse is. If null, the mouse is out of the window */
	Point mousePos;
	
	/** On this Vector, the color for each player is stored */
	@SuppressWarnings("unchecked")
	private static final Vector playerColors = new Vector();
	/**
	 * Colour generator state is static, so all panels share one palette and one sequence of
	 * generated colours.
	 */
	private static double hue = 0.35;
	private static double saturation = 0.45;
	private static double brightness = 0.85;
	
	/** Light blue background color, not used */
	private static final Color editorColor = new Color(206,207,255);
	/** Color for grid lines */
	private static final Color gridColor = Color.LIGHT_GRAY;
	/** Color used to highlight a selected row */
	private static final Color highlightColor = new Color(255,255,0,150);
	/** Translucent red, not used */
	private static final Color hoverColor = new Color(255,0,0,150);
	/** Color used to represent the cursor */
	private static final Color cursorColor = Color.black;
	/** Bar color for transitions with status 2 */
	private static final Color enabledColor = new Color(50,240,50);
	/** Bar color for transitions with status 1 */
	private static final Color blockedColor = new Color(240,50,50);
	
	private final MouseInputAdapter mouseHandler = new ChoiceMouseHandler(this);
	
	final ChoiceModel model;
	
	/**
	 * Registers itself as a listener and builds the hover table at once, because paint indexes
	 * hover[i] for every transition.
	 */
	public ChoicePanel(ChoiceModel model) {
		if (model == null){
	    	throw new IllegalArgumentException("choice model must be non null");
	    }
	    
	    this.model = model;
	    
	    model.addListener(this);
	    
	    onTransitionsChanged(model);
	    
	    /*
	     * Register mouse handler to be able to make choices and move the cursor
	     */
	    setBackground(java.awt.Color.white);
	    addMouseListener(mouseHandler);
	    addMouseMotionListener(mouseHandler);
	}
	
	/**
	 * Paint this panel.
	 *
	 * @param g the Graphics object to paint on
	 */
	public final void paintComponent(Graphics g){
		// Use anti-aliased fonts
	    Map desktopHints = (Map)Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
	    if (desktopHints != null) {
	        ((Graphics2D)g).addRenderingHints(desktopHints);
	    }
	    
	    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	                Main.antialias ?
	                        RenderingHints.VALUE_ANTIALIAS_ON :
	                        RenderingHints.VALUE_ANTIALIAS_OFF);

		super.paintComponent(g);
		g.setFont(font);

		FontMetrics fm = g.getFontMetrics();
		// Recomputed on every paint, so the initial estimate never affects layout once the panel
		// has been painted.
		rowHeight = fm.getHeight() + 1;
		int length = model.transitions.length; // Number of transitions to draw
		// Pixels per time unit
		pixelsPerUnit = getWidth() / timeSpan;
		// The first row to be redrawn; transition i lies in panel row i+1:
		int first = Math.min(length, Math.max(0, g.getClipBounds().y / rowHeight - 1));
		// The last row to be redrawn:
		int last  = Math.min(length, (g.getClipBounds().y + g.getClipBounds().height) / rowHeight);
 
	    int selInd = model.selectedIndex; // Selected transition
	    for(int i = first; i < last; i++){    
	      ConcreteTransition t = model.transitions[i];
	      
	      Color c;
	      // Status 1 draws red and status 2 green; any other status uses the player's colour.
	      switch(t.getStatus()){
	        case 1:
	          c = blockedColor;
	          break;
	        case 2:
	          c = enabledColor;
	          break;
	        default:
	          int player = t.getPlayer();
	          // Colours are created lazily until the player index exists. Hue steps by 0.19 and
	          // wraps: 0.35, 0.54, 0.73, 0.92, then 1.11 becomes 0.11 and saturation rises from
	          // 0.45 to 0.70. When saturation passes 1 it restarts at 0.25 and brightness steps
	          // the same way.
	          while(player >= playerColors.size()){
	            playerColors.addElement(Color.getHSBColor((float)hue, (float)saturation, (float)brightness));
	            if ((hue += 0.19) > 1){
	              hue -= 1.0f;
	              if ((saturation += 0.25) > 1){
	                saturation = 0.25f;
	                if ((brightness += 0.25) > 1) 
	                  brightness = 0.25f;
	              }
	            }
	          }
	          c = (Color) playerColors.elementAt(player);
	      }
      
	      // Left edge of the next gap; the space between consecutive ranges is filled white from
	      // here to the range start.
	      int cursor = timeToPixel(0, 10); 
	    
	      for(Range r : t.getRanges().getRanges()){	    	  
	    	  int start = timeToPixel(r.start, 10);
		      // An infinite end maps to the panel width, so an unbounded range runs to the right
		      // edge; an infinite start maps to x = 10.
		      int end   = timeToPixel(r.end, getWidth());
		      assert end >= start;
		      // The hover slot is the range's position in the list. This relies on hover having
		      // been sized from the same range list in onTransitionsChanged.
		      boolean hovering = hover[i][t.getRanges().getRanges().indexOf(r)];

		      g.setColor(Color.WHITE);
		      g.fillRect(cursor, (i+1)*rowHeight, start - cursor, rowHeight);
		      
		      // Tone down the color, if needed
		      if (t.isSelectable())
		        g.setColor(hovering ? c.brighter() : c);
		      else
		        g.setColor(hovering ? c : c.darker());
		      // Print a bar
		      g.fillRect(start, (i+1)*rowHeight, end - start, rowHeight);
		      g.setColor(gridColor);
		      g.drawRect(start, (i+1)*rowHeight, end - start, rowHeight);
 
		      // The next range's white gap starts where this bar ended.
		      cursor = end;	     
	      }
	    }
	    
	    // Paint the horizontal lines
	    g.setColor(gridColor);
	    for(int i = first; i < last; i++)
	      g.drawLine(0, (i+2)*rowHeight, getWidth(), (i+2)*rowHeight);
	    
	    // selectedIndex -1 is never inside [first, last), so no highlight is drawn when nothing is
	    // selected.
	    if(selInd >= first && selInd < last){
	      g.setColor(highlightColor);
	      g.fillRect(0, (selInd+1)*rowHeight, getWidth(), rowHeight);
	    }
	    
	    // Paint the limit
	    g.setColor(Color.BLUE);
	    if(!model.limit.isUnbounded()){
	  	  int limit = timeToPixel(model.limit.getDoubleValue(), 10);
	  	  g.drawLine(limit, rowHeight, limit, (last+1)*rowHeight);
	    }
	    // Paint the cursor
	    if(model.position > 0.01){
	      g.setColor(cursorColor);
	      int cursor = timeToPixel(model.position, 10);
	      g.drawLine(cursor, 0, cursor, getHeight());
	    }
	    
	    // Paint the dragging cursor
	    if(mousePos != null){
	      g.setColor(cursorColor);
	      g.drawLine((int)mousePos.getX(), 0, (int)mousePos.getX(), getHeight());
	    }
	    
	    /* Draw the names of each transition or choice 
	     * at the left edge of the view
	     */
	    int maxWidth = 0;
	    for(int i = first; i < last; i++){
	      ConcreteTransition t = model.transitions[i];
	      String str = t.getTransitionDescription();
	      int strWidth = (int) g.getFontMetrics().getStringBounds(str, g).getWidth();
	      // Labels are placed at the viewport's current left edge so they stay visible while
	      // scrolling horizontally. The parent must be a JViewport, or the cast throws.
	      int x = (int)((JViewport)getParent()).getViewPosition().getX();
	      
	      if(!t.isSelectable() && t.getStatus() <= 0)
	        g.setColor(Color.gray);
	      else
	        g.setColor(Color.black);
	      
	      maxWidth = (maxWidth < strWidth ? strWidth : maxWidth);
	      g.drawString(str, x + 4, (i+2) * rowHeight - fm.getDescent());
	    }       
	    // Draw the scales
	    g.setColor(Color.white); // Clear the scale area
	    // Clears one row at the top of the visible area, and the scale is drawn there, so it stays
	    // in view while scrolling; a clip below it leaves it as it is.
	    g.fillRect(g.getClipBounds().x, getVisibleRect().y, (int) g.getClipBounds().getWidth(), rowHeight);
	    g.setColor(Color.black);
	    
	    int scaleY = getVisibleRect().y+rowHeight;
	    g.drawLine(0, scaleY, getWidth(), scaleY);
	    
	    // Paint the scale ticks and their labels
	    double[] axis = SimulationTracker.computeTicks(fm.stringWidth(Double.toString(timeSpan)) * 1.2, 0.0, timeSpan, 1.0, 1 / pixelsPerUnit, 0.0, getWidth());
	    length = axis.length;
	    for(int i = 0; i < length; i++){
	    	double pos = axis[i];
			int position = timeToPixel(pos, 10);
			g.drawLine(position, scaleY - 4, position, scaleY);
			g.drawString(Double.toString(pos), position + 2, scaleY - 2);
	    }
	    
	    if(scrollPending){
	      // If the cursor lies outside the visible extent, the view is centred on it, clamped at
	      // 0. With cursorX 900 and width 400 the view moves to x = 700.
	      double cursorX = model.position * pixelsPerUnit; 
	      double width = ((JViewport)getParent()).getExtentSize().getWidth();
	      int x = (int)((JViewport)getParent()).getViewPosition().getX();
	      if(cursorX < x || cursorX > x + width)
	        ((JViewport)getParent()).setViewPosition(new Point((int)(cursorX - width/2 > 0 ? cursorX - width/2 : 0),
	        	(int)((JViewport)getParent()).getViewPosition().getY()));
	      // Cleared so later repaints do not keep re-scrolling the view.
	      scrollPending = false;
	    }
	}


	/**
	 * Convert a time to an x coordinate. 
	 * Infinite values are mapped to max.
	 *
	 * @param x  the time to convert
	 * @param max the coordinate used for infinite values
	 */
	final int timeToPixel(double x, int max) {
		// Finite times round to the nearest pixel: 2.5 at 30 pixels per unit gives 75.
		return Double.isInfinite(x) ? max : (int)Math.round(x * pixelsPerUnit);
	}
	
	/**
	 * Update the preferred size so that all rows fit
	 */
	private void updateSize(){		
		// One extra row for the scale and one pixel for the bottom grid line. With 5 transitions
		// and rowHeight 17 this gives 103.
		int height = rowHeight * (model.transitions.length + 1) + 1;
		// The preferred width is fixed at 640, while the height grows with the transition count.
		setPreferredSize(new Dimension(640, height));
	    revalidate();
	}

	/**
	 * Called when the position is changed.
	 * The cursor is scrolled into view on the next paint.
	 */
	public final void onPositionChanged() {
		scrollPending = true;
		updateSize();
		repaint();
	}
	
	public final void onTransitionsChanged(ChoiceModel cm) {
		// Rebuilt on every transition change: one row per transition and one flag per range. This
		// discards all hover state.
		hover = new boolean[cm.transitions.length][];
	    for(int i = 0; i< hover.length; i++)
	    	  hover[i] = new boolean[cm.transitions[i].getRanges().getRanges().size()];
		updateSize();
		repaint();
	}

	public final void onLimitChanged() {
		updateSize();
		repaint();
	}

	public final void onIndexChanged() {
		repaint();
	}
	
	/**
	 * Return preferred dimensions of viewport
	 */
	public final Dimension getPreferredScrollableViewportSize() {
	    return getPreferredSize();
	}
 
	/**
	 * Get the desired unit increment
	 */
	public final int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
	    // When scrolling vertically, we use rowHeight.
	    if (orientation == SwingConstants.VERTICAL) return rowHeight;
	    // Otherwise we use the pixelsPerUnit value if it is 
	    // at least 2, else a twentieth of the visible width
	    return (pixelsPerUnit >= 2.0 ? (int)pixelsPerUnit : visibleRect.width / 20);
	}
 
	/**
	 * Get the desired block increment
	 */
	public final int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
	    // When scrolling vertically, we use a multiple of rowHeight.
	    if (orientation == SwingConstants.VERTICAL)
	      return visibleRect.height - visibleRect.height % rowHeight;
	    // Otherwise we use the largest multiple of pixelsPerUnit
	    return (pixelsPerUnit >= 2.0 ? 
	    			   visibleRect.width - visibleRect.width % (int) Math.round(pixelsPerUnit) : 
	    		   	   visibleRect.width);
	}
 
	/**
	 * Return false since we want the panel to be scrollable both vertically and 
	 * horizontally.
	 */
	public final boolean getScrollableTracksViewportWidth() {
	    return false;
	}
 
	/**
	 * Return false since we want the panel to be scrollable both vertically and 
	 * horizontally.
	 */
	public final boolean getScrollableTracksViewportHeight() {
	    return false;
	}
};
