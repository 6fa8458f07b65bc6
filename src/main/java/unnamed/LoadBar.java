package unnamed;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * A horizontal bar split into coloured parts, one per value, measured against a maximum (CPU,
 * memory and swap use in the verification dialog).
 */
@SuppressWarnings("serial")
public class LoadBar extends JComponent {
	// Colour of each part, in the order of the values.
	public Color[] colors = { Color.blue, Color.green.darker(), Color.orange };

	public LoadBar() {
	}

	public void setValues(long[] values) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setValue(int index, long value) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setMaximum(long maximum) {
		throw new UnsupportedOperationException("not written yet");
	}

	public long getMaximum() {
		throw new UnsupportedOperationException("not written yet");
	}

	// The whole amount the parts share, e.g. the physical memory.
	public void setTotal(long total) {
		throw new UnsupportedOperationException("not written yet");
	}
}
