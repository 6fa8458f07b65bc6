package unnamed;

/** One semantics a random run can follow, as offered by the random button. */
public final class RandomSemanticsOption {
    final String value;

    RandomSemanticsOption(final String value) {
        this.value = value;
    }
}
