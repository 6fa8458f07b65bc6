package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

/**
 * An element handler that registers its elements per template and listens to them through
 * changeListener.
 */
public abstract class AbstractElementHandler extends ElementHandler {
    protected EventListener changeListener;
    // Second constructor argument; its use is not shown in this commit.
    protected final int param;

    public AbstractElementHandler(int layer, int param) {
        super(layer);
        this.param = param;
    }

    public abstract void registerBranchPoints(AbstractTemplate template);

    public abstract void unregisterBranchPoints(AbstractTemplate template);

    public abstract void setHighlighted(ElementTable elementTable, int index, boolean highlighted);

    @Override
    public void initElement(ElementTable elementTable, Element element, int index) {
        throw new UnsupportedOperationException("not written yet");
    }
}
