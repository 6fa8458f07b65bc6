package unnamed;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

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
        String text = ((JTextComponent) input).getText().trim();
        boolean valid = parsesWhole(displayFormat, text) || parsesWhole(editFormat, text);
        // A rejected field is tinted until its text reads as a number again.
        input.setBackground(valid ? EngineOptionsMenu.DEFAULT_BACKGROUND : EngineOptionsMenu.INVALID_COLOR);
        return valid;
    }

    private static boolean parsesWhole(DecimalFormat format, String text) {
        ParsePosition position = new ParsePosition(0);
        return format.parse(text, position) != null && position.getIndex() == text.length();
    }
}
