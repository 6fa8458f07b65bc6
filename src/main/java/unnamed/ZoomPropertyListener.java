/*
 * Keeps the frame's zoom controls in step with the active tab. Changes to "canZoom" and
 * "canZoomToFit" enable or disable the matching controls, and other property names are ignored.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ZoomPropertyListener implements PropertyChangeListener {
    private SystemInspector frame;

    ZoomPropertyListener(SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        switch (propertyChangeEvent.getPropertyName()) {
            case "canZoom":
                frame.setZoomEnabled((Boolean) propertyChangeEvent.getNewValue());
                break;
            case "canZoomToFit":
                frame.setZoomToFitEnabled((Boolean) propertyChangeEvent.getNewValue());
                break;
        }

    }
}
