/*
 * Walks the component tree depth first and collects every component of the requested type, the
 * starting component first and then each child subtree in order. button takes the first match with
 * exactly the given text and otherwise throws AssertionError, so a test fails naming the missing
 * label.
 */
package modelobjects.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * Finds components inside a container, for tests that drive a form without showing it.
 */
public class SwingFinder
{
	public static <T> List<T> find(Component c, Class<T> type)
	{
		List<T> result = new ArrayList<T>();
		if (type.isInstance(c)) {
			result.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				result.addAll(find(child, type));
			}
		}
		return result;
	}

	public static JButton button(Component c, String text)
	{
		for (JButton b : find(c, JButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
