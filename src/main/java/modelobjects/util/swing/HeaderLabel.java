package modelobjects.util.swing;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Simple "header" label, to document a section.
 */
public class HeaderLabel
extends JLabel {
	/**
	 * Default "header" size increase is 20% over standard "label" font.
	 */
	public HeaderLabel(String text) {
		this(text, SwingConstants.LEFT);
	}

	/**
	 * Default "header" size increase is 20% over standard "label" font.
	 */
	public HeaderLabel(String text, int align) {
		super(text, align);
		Font newFont = UIManager.getFont("HeaderLabel.font");
		if (newFont == null) {
			Font font = UIManager.getFont("Label.font");
			newFont = new Font(
				font.getFamily(),
				font.getStyle() |    Font.BOLD,
				(int) (font.getSize() * 1.2));
			// Cached under its own key so later header labels reuse this font. Bold is ORed into
			// the existing style, and the size is truncated, for example 12 becomes 14.
			UIManager.put("HeaderLabel.font", newFont);
		}
		setFont(newFont);
	}
}
