package unnamed;

import java.text.DecimalFormat;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Accepts the text of a number field when it reads as a number in the display or the edit format.
 */
final class NumberInputVerifier extends InputVerifier {
    private final DecimalFormat displayFormat;
    private final DecimalFormat editFormat;

    NumberInputVerifier(DecimalFormat displayFormat, DecimalFormat editFormat) {
        this.displayFormat = displayFormat;
        this.editFormat = editFormat;
    }

    @Override
    public boolean verify(JComponent input) {
        throw new UnsupportedOperationException("not written yet");
    }
}
