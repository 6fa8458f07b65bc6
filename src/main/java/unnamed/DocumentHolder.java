package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds the current document or system of the window. Listeners hear each replacement as a
 * change of the property "value".
 */
public class DocumentHolder {
    public Object value;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public void setValue(final Object value) {
        final Object old = this.value;
        this.value = value;
        this.support.firePropertyChange("value", old, value);
    }

    public void addListener(final PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }
}
