package unnamed;

/** One semantics a random run can follow, as offered by the random button. */
public final class RandomSemanticsOption {
    final String label;
    final String value;
    final boolean enabled;

    RandomSemanticsOption(final String label, final String value, final boolean enabled) {
        this.label = label;
        this.value = value;
        this.enabled = enabled;
    }
}
