/*
 * Abstract icon whose image comes from the subclass's makeImage. The image is built in the
 * component constructor or lazily on first paint, then cached for every later paint.
 */
package modelobjects.util.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

public abstract class ComputedImageIcon extends ImageIcon {

  protected ComputedImageIcon() {
  }

  protected ComputedImageIcon(Component c) {
    setImage(image = makeImage(c));
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (image == null) {
      setImage(image = makeImage(c));
    }
    super.paintIcon(c, g, x, y);
  }

  protected abstract Image makeImage(Component c);

  private Image image;
}
