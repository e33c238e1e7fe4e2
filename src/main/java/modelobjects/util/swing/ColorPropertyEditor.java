/*
 * Edits a Color through a combo box of buttons: one button per preset color, and a final
 * "Custom..." button with no color. Choosing an entry makes the combo box click that button. Its
 * ColorAction stores the color, asking JColorChooser for the custom entry, and fires a property
 * change. setValue works the other way, selecting the matching preset or loading the color into
 * the custom entry. It sets disableColorAction during that work so the resulting selection changes
 * are ignored.
 */
package modelobjects.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.border.Border;

/**
 * Property editor for an instance of the Color class. Extended to show
 * a set of preset colors plus a "Custom" color choice which brings up a color
 * picker.
 */
public class ColorPropertyEditor extends PropertyEditorSupport {

  public void setValue(Object value) {

    Color color = (Color) value;
    propertyColor = color;

    // A null value clears propertyColor but leaves the combo box showing its previous choice.
    if (value == null) {
      return;
    }

    // Will be changing the combo box, but that
    // will cause this property to be set again.
    // Don't want that to happen.
    disableColorAction = true;

    // Look for the color and set it in the combo box
    int n = editor.getItemCount();
    boolean found = false;
    // Stops before n - 1 so the custom entry is never matched as a preset; with the 14 entries
    // built here, indices 0 through 12 are checked.
    for (int i = 0; i < n - 1; i++) {
      JButton item = (JButton) editor.getItemAt(i);
      Color c = ((ColorIcon) item.getIcon()).getColor();
      if (c.equals(color)) {
        if (editor.getSelectedIndex() != i) {
          editor.setSelectedIndex(i);
        }
        found = true;
        break;
      }
    }

    // Didn't find it: use the last slot for "Custom"
    if (!found) {
      // A color matching no preset, such as new Color(10, 20, 30), is painted into the custom
      // entry's icon and that entry is selected.
      JButton item = (JButton) editor.getItemAt(n - 1);
      ColorIcon icon = (ColorIcon) item.getIcon();
      icon.setColor(color);
      editor.setSelectedIndex(n - 1);
    }

    disableColorAction = false;
  }

  public Object getValue() {
    return propertyColor;
  }

  public boolean supportsCustomEditor() {
    return true;
  }

  public Component getCustomEditor() {
    return editor;
  }

  //
  // -----
  //

  private JComboBox makeColorChooser() {

    // Every entry is a JButton; ColorChoiceRenderer paints the button itself as the list cell.
    final JComboBox colorChooser = new JComboBox(getColorChoices());
    colorChooser.setRenderer(new ColorChoiceRenderer(colorChooser));
    colorChooser.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Clicking the selected button programmatically runs its ColorAction, which is where the
        // property value actually changes.
        JButton choice = (JButton) colorChooser.getSelectedItem();
        choice.doClick();
      }
    });
    return colorChooser;
  }

  private JButton[] getColorChoices() {

    // The custom entry must stay last, because setValue treats index n - 1 as the custom slot.
    JButton[] result = { makeColorMenuItem("Black", Color.black),
        makeColorMenuItem("White", Color.white), makeColorMenuItem("Red", Color.red),
        makeColorMenuItem("Orange", Color.orange), makeColorMenuItem("Yellow", Color.yellow),
        makeColorMenuItem("Green", Color.green), makeColorMenuItem("Blue", Color.blue),
        makeColorMenuItem("Magenta", Color.magenta), makeColorMenuItem("Cyan", Color.cyan),
        makeColorMenuItem("Pink", Color.pink), makeColorMenuItem("Dark Gray", Color.darkGray),
        makeColorMenuItem("Gray", Color.gray), makeColorMenuItem("Light Gray", Color.lightGray),
        makeColorMenuItem("Custom...", null) };
    return result;
  }

  private JButton makeColorMenuItem(String label, Color color) {

    // The custom entry's icon starts black until a custom color is picked.
    Color iconColor = (color != null ? color : Color.black);
    ColorIcon colorIcon = new ColorIcon(iconColor, true);
    final String theLabel = label;

    // toString returns the label, so anything that shows or matches combo box items by their
    // string form sees "Black" rather than the button's default text.
    JButton item = new JButton(label, colorIcon) {
      public String toString() {
        return theLabel;
      }
    };
    // The mnemonic is the label's first letter in lower case, for example 'b' for "Black" and also
    // for "Blue".
    item.setMnemonic(Character.toLowerCase(label.charAt(0)));
    item.setHorizontalAlignment(JButton.LEFT);
    // Small empty border around each item.
    item.setBorder(EMPTY_BORDER_2);

    // The same disabled icon is shared by all items.
    item.setDisabledIcon(DISABLED_COLOR_ICON);

    item.addActionListener(new ColorAction(label, color));

    return item;
  }

  protected static Icon DISABLED_COLOR_ICON = new ColorIcon(Color.lightGray, true);

  protected static final Border EMPTY_BORDER_2 = BorderFactory.createEmptyBorder(2, 2, 2, 2);

  private static class ColorChoiceRenderer extends DefaultListCellRenderer {

    ColorChoiceRenderer(JComboBox comboBox) {
      this.comboBox = comboBox;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean selected, boolean hasFocus) {

      // Entries are coloured for the selected or unselected state and enabled to match the combo
      // box; non-component values fall back to the default label rendering.
      if (value instanceof JComponent) {
        JComponent comp = (JComponent) value;
        comp.setEnabled(comboBox.isEnabled());
        if (selected) {
          comp.setBackground(list.getSelectionBackground());
          comp.setForeground(list.getSelectionForeground());
        } else {
          comp.setBackground(list.getBackground());
          comp.setForeground(list.getForeground());
        }
        return (Component) value;
      } else {
        return super.getListCellRendererComponent(list, value, index, selected, hasFocus);
      }
    }

    JComboBox comboBox;
  }

  private class ColorAction extends AbstractAction {

    ColorAction(String name, Color color) {
      super(name);
      this.color = color;
    }

    public void actionPerformed(ActionEvent event) {

      // Ignores clicks caused by setValue syncing the selection, so setting a value does not fire
      // a change back.
      if (disableColorAction) {
        return;
      }

      JButton comp = (JButton) event.getSource();
      ColorIcon icon = (ColorIcon) comp.getIcon();
      Color selectedColor = color;

      // If no color assigned to this item, then it is "custom".
      if (selectedColor == null) {
        // The popup is hidden before the modal dialog opens; the dialog starts at the current
        // color and returns null on cancel, which leaves the value unchanged.
        editor.hidePopup();
        selectedColor = JColorChooser.showDialog(comp, "Select Color", propertyColor);
      }

      if (selectedColor != null) {
        propertyColor = selectedColor;
        // Only the custom entry's icon is recoloured; preset icons keep their fixed colors.
        if (color == null) {
          // Show the chosen custom color in this item's icon
          icon.setColor(selectedColor);
        }
        ColorPropertyEditor.this.firePropertyChange();
      }
    }

    private Color color;
  }

  protected boolean disableColorAction;

  protected Color propertyColor;

  /**
   * Built during instance initialization, so the combo box exists before setValue or
   * getCustomEditor can be called.
   */
  protected JComboBox editor = makeColorChooser();
}
