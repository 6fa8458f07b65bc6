package unnamed;

import com.talvitec.engine.ChoiceOption;
import com.talvitec.engine.DecimalOption;
import com.talvitec.engine.IntegerOption;
import com.talvitec.engine.OptionVisitor;

/**
 * Adds one entry per engine option to the popup menu of an EngineOptionsMenu.
 */
final class MenuBuildingVisitor implements OptionVisitor {
    private final EngineOptionsMenu menu;

    MenuBuildingVisitor(EngineOptionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void visit(ChoiceOption option) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void visit(IntegerOption option) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void visit(DecimalOption option) {
        throw new UnsupportedOperationException("not written yet");
    }
}
