package unnamed;

/** One selectable look and feel: stored key, shown label and look-and-feel class name. */
public final class ThemeOption {
    public final String key;
    public final String label;
    public final String lookAndFeel;

    public ThemeOption(String key, String label, String lookAndFeel) {
        this.key = key;
        this.label = label;
        this.lookAndFeel = lookAndFeel;
    }
}
