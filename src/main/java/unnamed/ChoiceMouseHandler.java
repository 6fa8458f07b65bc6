package unnamed;

import com.talvitec.engine.Range;
import com.talvitec.model.system.concrete.ConcreteTransition;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.event.MouseInputAdapter;

/**
 * Turns mouse input into model updates and writes the panel's mousePos and hover fields directly.
 */
final class ChoiceMouseHandler extends MouseInputAdapter {

	private ChoicePanel panel;
	
	ChoiceMouseHandler(ChoicePanel panel){
		this.panel = panel;
	}
	
	/**
	 * The mouse went out of the panel
	 */
	public final void mouseExited(MouseEvent e) {
		if(!panel.isEnabled())
	      return;
		// Repaint to remove the mouse bar
	    if(panel.mousePos != null){
	      // Repaints only the 1-pixel column of the old mouse line.
	      panel.repaint((int)panel.mousePos.getX(), 0, 1, panel.getHeight());
	      panel.mousePos = null;
	    }
	    // Repaint to remove the hover effect
	    int length = panel.model.transitions.length;
	    for(int i=0;i< length; i++){
	   	  List<Range> ranges = panel.model.transitions[i].getRanges().getRanges();
	        for(int j=0; j<ranges.size(); j++)
	          panel.hover[i][j] = false;
	      panel.repaint(0, i * panel.rowHeight, panel.getWidth(), panel.rowHeight);
	    }
	  }
	
	/**
	 * The mouse was clicked on the panel
	 * @param e Event information
	 */
	public final void mouseReleased(MouseEvent e) {
		 // Break if the panel is disabled
	  if(!panel.isEnabled())
	    return;
	  // Row under the mouse, or -1 if below the last transition
	  int row = e.getPoint().y / panel.rowHeight - 1;
	  // Negative rows pass this test but are rejected by the index >= 0 check below.
	  int index = row < panel.model.transitions.length ? row : -1;
        // A negative x is clamped to time 0.
        double termTime = Math.max(e.getPoint().x, 0) / panel.pixelsPerUnit;
	    if(index >= 0 && index < panel.model.transitions.length){
	      panel.model.setSelectedIndex(index);
	      
	      ConcreteTransition t = panel.model.transitions[index];
	      if(t.isSelectable()){
	    	// A click left or right of the closest range's bar snaps to that range's start or end;
	    	// a click inside the bar keeps the exact time.
	    	Range r = t.getRanges().getClosestRange(termTime);
	        double start = panel.timeToPixel(r.start, 10);
	        double end   = panel.timeToPixel(r.end, panel.getWidth());
	        double mouse = e.getPoint().x;
	        if(start >= mouse)
	          termTime = r.start;
	        else if(end <= mouse)
	          termTime = r.end;
	      }
	    }else{
	      panel.model.setSelectedIndex(-1);
	    }
	    // Redraw the bar at the old position
	    panel.repaint((int)(panel.model.position * panel.pixelsPerUnit), 0, 1, panel.getHeight()); 
	    
	    // If the time lies outside the selected transition's ranges by more than 0.001,
	    // setPosition can clear the selection just set.
	    panel.model.setPosition(termTime);
	    
	    // Redraw the bar at the new position
	    panel.repaint((int)(panel.model.position * panel.pixelsPerUnit), 0, 1, panel.getHeight());
	}
	
	/**
	 * The mouse moved with the bar over the panel
	 * @param e Event information
	 */
	public final void mouseMoved(MouseEvent e) {
		// Ignore if the panel is disabled
		if(!panel.isEnabled())
	      return;
	    
	    if(panel.mousePos != null)
	      panel.repaint((int)panel.mousePos.getX()-1, 0, 2, panel.getHeight()); // Repaint to remove the old bar
	    panel.mousePos = e.getPoint();
	    panel.repaint((int)panel.mousePos.getX(), 0, 1, panel.getHeight()); // Add the bar  
	    
	    double pixelX = panel.mousePos.getX();
	    ConcreteTransition t;
	    for(int i = 0, length = panel.model.transitions.length; i < length; i++){
	      t = panel.model.transitions[i];
	      // The pixel is truncated to an int before converting to time.
	      double clickedInstant = (int) pixelX / panel.pixelsPerUnit; 
	      Range r = t.getRanges().getClosestRange(clickedInstant);
	      int ri = t.getRanges().getRanges().indexOf(r);
	      double start = panel.timeToPixel(r.start, 10);
	      double end   = panel.timeToPixel(r.end, panel.getWidth());
	      
	      // Check if the mouse is over the current transition
	      boolean hovering = start <= pixelX && pixelX <= end && (int)(panel.mousePos.getY() / panel.rowHeight) - 1 == i;
	      
	      if(hovering != panel.hover[i][ri]) // The hover status has changed
	        panel.hover[i][ri] = hovering;
	      // Every row is repainted on each move, whether or not its hover flag changed.
	      panel.repaint(0, i*panel.rowHeight, panel.getWidth(), panel.rowHeight);
	    }
	  }

	/**
	 * The mouse was dragged over the panel
	 * @param e Event information
	 */
	public final void mouseDragged(MouseEvent e) {
		// Exactly the same as mouse moved
	    mouseMoved(e);
	  }

}
