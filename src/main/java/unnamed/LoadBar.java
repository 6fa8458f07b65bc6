package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * A horizontal bar split into coloured parts, one per value, measured against a maximum (CPU,
 * memory and swap use in the verification dialog).
 */
@SuppressWarnings("serial")
public class LoadBar extends JComponent {
	// Colour of each part, in the order of the values.
	public Color[] colors = { Color.blue, Color.green.darker(), Color.orange };

	private long[] values = new long[0];
	private long maximum = 100;

	public LoadBar() {
		setPreferredSize(new Dimension(200, 14));
		// Keeps its height when the labels beside it grow wider than the packed dialog.
		setMinimumSize(new Dimension(50, 14));
	}

	public void setValues(long[] values) {
		this.values = values.clone();
		repaint();
	}

	public void setValue(int index, long value) {
		values[index] = value;
		repaint();
	}

	public void setMaximum(long maximum) {
		this.maximum = maximum;
		repaint();
	}

	public long getMaximum() {
		return maximum;
	}

	// The whole amount the parts share, e.g. the physical memory.
	public void setTotal(long total) {
		setMaximum(total);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Insets in = getInsets();
		int w = getWidth() - in.left - in.right - 1;
		int h = getHeight() - in.top - in.bottom - 1;
		g.setColor(Color.white);
		g.fillRect(in.left, in.top, w, h);
		// Parts are laid end to end from the left, each as wide as its share of the maximum.
		int x = in.left;
		for (int i = 0; i < values.length && maximum > 0; i++) {
			long v = Math.max(0, Math.min(values[i], maximum));
			int pw = (int) (w * v / maximum);
			pw = Math.min(pw, in.left + w - x);
			g.setColor(colors[i % colors.length]);
			g.fillRect(x, in.top, pw, h);
			x += pw;
		}
		g.setColor(Color.gray);
		g.drawRect(in.left, in.top, w, h);
	}
}
