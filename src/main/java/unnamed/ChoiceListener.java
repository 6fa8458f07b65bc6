package unnamed;

import java.util.EventListener;

/** Hears the changes of a ChoiceModel. */
public interface ChoiceListener extends EventListener {
    void onPositionChanged();

    void onTransitionsChanged(ChoiceModel model);

    void onLimitChanged();

    void onIndexChanged();
}
