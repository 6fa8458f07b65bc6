package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.Property;

/**
 * An element handler that registers its elements per template and listens to them through
 * changeListener.
 */
public abstract class AbstractElementHandler extends ElementHandler {
    protected EventListener changeListener = new AbstractEventListener() {
        @Override
        public void propertyChanged(Property source, String name, Object oldValue, Object newValue) {
            if (editor != null && source.getParent() != null)
                updateElement(source.getParent());
        }
    };
    // Half the drawn size of an element: its bounds reach this far around its position.
    protected final int halfSize;

    public AbstractElementHandler(int layer, int halfSize) {
        super(layer);
        this.halfSize = halfSize;
    }

    public abstract void registerBranchPoints(AbstractTemplate template);

    public abstract void unregisterBranchPoints(AbstractTemplate template);

    public abstract void setHighlighted(ElementTable elementTable, int index, boolean highlighted);

    // The entry's bounds: a square of side 2*halfSize around the element's position.
    @Override
    public void initElement(ElementTable elementTable, Element element, int index) {
        int x = getXPosition(element), y = getYPosition(element);
        elementTable.setBounds(index, x - halfSize, y - halfSize, x + halfSize, y + halfSize);
    }
}
