package unnamed;

import com.talvitec.engine.Range;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.concrete.ConcreteTransition;
import com.talvitec.model.system.concrete.Limit;

import javax.swing.event.EventListenerList;

/** 
 * This class represents the model (MVC pattern) for the selector. It holds 
 * the choices, the current position, the limit and the selected index, 
 * and notifies its listeners of changes. */
public final class ChoiceModel {
  /** List of transitions to be choosed from */
  ConcreteTransition[] transitions;
  /** The current time position of the bar */
  double position;
  /** Position of the limit mark to be represented, if any */
  Limit limit;
  /** The index of the "selected" transition, NOT the chosen one */
  int selectedIndex;
  /** Time from which the current simulation starts */
  double origin;
  
  
  /** List of listeners for this model */
  final EventListenerList listeners = new EventListenerList();
  
  /**
   * Creates a new ChoiceModel. Events will be lost until listeners
   * are attached. The initial position is 0 and there are no transitions.
   */
  public ChoiceModel() {
    // -1 means nothing is selected.
    selectedIndex = -1;
    position = 0.0;
    transitions = new ConcreteTransition[0];
    limit = new Limit();
    origin = 0.0;
  }
  
  /**
   * Set the current position and notify the listeners. If the new 
   * time is not finite, nothing happens.
   */
  public final void setPosition(double t) {
    // NaN and infinite times are dropped without notifying listeners.
    if (!Double.isFinite(t))
      return;
    if (selectedIndex >= 0){ // Verify the legality of the cursor movement
      ConcreteTransition tr = transitions[selectedIndex];
      if(!tr.getRanges().contains(t)){
    	  Range r = tr.getRanges().getClosestRange(t);
    	  // A time within 0.001 of the closest range's boundary snaps to it: with range [2, 5], t
    	  // = 5.0004 becomes 5. Otherwise the selection is cleared, but the position is still set.
    	  if(Math.abs(r.start - t) < 0.001)
    		  t = r.start;
    	  else if (Math.abs(t - r.end) < 0.001)
    		  t = r.end;
    	  else setSelectedIndex(-1);
      }
    }
    position = t;
    
    // Notify the listeners about the position changed
    Object[] listenerList = listeners.getListenerList();
    // EventListenerList stores (class, listener) pairs, so the loop steps by 2 and notifies the
    // most recently added listener first.
    for (int i = listenerList.length - 2; i >= 0; i -= 2) {
        if (listenerList[i] == ChoiceListener.class)
          ((ChoiceListener)listenerList[i+1]).onPositionChanged();
    }
  }
  
  /**
   * Set a new set of transitions - either the old list has been
   * modified or it was recreated. The selection is cleared.
   */
  @SuppressWarnings("hiding")
  public final void setTransitions(ConcreteTransition[] transitions, double origin) {
    this.transitions = transitions;
    this.origin = origin;
    
    // Notify the listeners about the transitions changed
    Object[] listenerList = listeners.getListenerList();
    // Listeners see the new array before the selection is cleared, so ChoicePanel resizes its
    // hover table before the following repaint request.
    for(int i = listenerList.length - 2; i >= 0; i -= 2) {
      if (listenerList[i] == ChoiceListener.class)
        ((ChoiceListener)listenerList[i+1]).onTransitionsChanged(this);
    }
    // Clearing the selection also means a stale index never points into the new array.
    setSelectedIndex(-1);
  }
  
  /**
   * Set the limit passed which no choices can be made.
   */
  public final void setLimit(@SuppressWarnings("hiding") Limit limit) {
	// Listeners only get onLimitChanged; ChoicePanel resizes there but does not repaint.
	this.limit = limit;
	
    // Notify the listeners about the limit position changed
    Object[] listenerList = listeners.getListenerList();
    for (int i = listenerList.length - 2; i >= 0; i -= 2) {
        if (listenerList[i] == ChoiceListener.class)
        	((ChoiceListener)listenerList[i+1]).onLimitChanged();
    }
  }
  
  /**
   * Change the index of the "selected" transition. The listeners 
   * are asked to repaint. 
   */
  public final void setSelectedIndex(@SuppressWarnings("hiding") int index) {
    // The index is not range-checked; callers must pass -1 or a valid index.
    this.selectedIndex = index;
    
    notifyRepaint();
  }
  
  /**
   * Select the first transition whose edges all match the given ones. 
   * The listeners are asked to repaint. 
   * @param selEdges All the SystemEdgeSelect objects that will be checked 
   */
  public final void selectEdges(SystemEdgeSelect[] selEdges){
    if(selEdges == null)
        return;
    // A null or empty array leaves the selection unchanged.
    if(selEdges.length == 0)
        return;
    
    // Counts every transition, including skipped ones, so it matches the array position.
    int index = 0; // The index of the transition to be selected
    boolean equal = false;
    for(ConcreteTransition e : transitions){
      if(e.getEdges() != null && 
          selEdges.length == e.getEdges().length){
        // The empty-body loop stops at the first mismatch. Since selEdges is non-empty it runs at
        // least once, so equal always reflects this transition.
        for(int i = 0; i < selEdges.length && (equal = selEdges[i].isTheSame(e.getEdges()[i])); i++){
        }
        // The first full match wins; if none matches, the selection stays unchanged.
        if(equal){
          setSelectedIndex(index);
          return;
        }
      }
      index++;
    }    
  }
  
  /**
   * Add a listener to this model. 
   */
  public final void addListener(@SuppressWarnings("hiding") ChoiceListener listener) {
    listeners.add(ChoiceListener.class, listener);
  }
  
  private void notifyRepaint(){
    // Notify the listeners about the index changed
    Object[] listenerList = listeners.getListenerList();
    for (int i = listenerList.length - 2; i >= 0; i -= 2) {
        if (listenerList[i] == ChoiceListener.class)
        ((ChoiceListener)listenerList[i+1]).onIndexChanged();
    }
  }

  public final void reset() {
    // The position is reset while the old selection still applies, so this may clear the
    // selection. Each step below notifies listeners separately.
    setPosition(0.0);
    setTransitions(new ConcreteTransition[0], 0.0);
    setLimit(new Limit());
    setSelectedIndex(-1);
  }
};
