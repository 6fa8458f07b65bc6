/*
 * Renders each list entry as a text field showing the value's toString, with a gray line border on
 * the focused cell. Selected cells use the list's selection colours. Unselected cells look up the
 * transition at the same index in the simulator's choices and grey the text when it has no target,
 * so list positions must match positions in simulator.choices.
 */
package unnamed;

import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

final class TransitionCellRenderer extends JTextField implements ListCellRenderer {
  private final Border grayBorder = LineBorder.createGrayLineBorder();

  private final Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

  private SymbolicSimulatorPanel simulator;

  TransitionCellRenderer(SymbolicSimulatorPanel simulator) {
    this.simulator = simulator;
  }

  @Override
  public final Component getListCellRendererComponent(final JList list, final Object value, final int index,
      final boolean isSelected, final boolean hasFocus) {
    // A null value throws NullPointerException here.
    String text = value.toString();

    // An empty one-pixel border keeps unfocused cells the same size as the focused cell with its
    // line border.
    setBorder(hasFocus ? grayBorder : emptyBorder);
    setText(text);
    if (isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    } else {
      SymbolicTransition transition = simulator.choices.getChoice(index);
      setBackground(list.getBackground());
      // transitions without a target are shown greyed out
      setForeground(transition.getTarget() != null ? list.getForeground() : Color.gray);
    }
    // Enabled state and font mirror the list, so a disabled list draws disabled cells.
    setEnabled(list.isEnabled());
    setFont(list.getFont());
    return this;
  }

}
