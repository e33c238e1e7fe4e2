/*
 * Checks FormPanel's two-column layout with a divider, down to exact pixel bounds, and its refusal
 * of another layout manager. It also checks that FormLabel shows the required-field icon when
 * enabled and disabled, and that HeaderLabel uses a bold font larger than the look-and-feel label
 * font.
 */
package modelobjects.util.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.junit.Test;

public class FormPanelAndLabelsTest {

    /**
     * A fixed preferred size makes the layout arithmetic below exact.
     */
    static JPanel comp(int w, int h) {
        JPanel c = new JPanel();
        c.setPreferredSize(new Dimension(w, h));
        return c;
    }

    @Test
    public void elementsGoToTheirColumnsAndTheLastColumnStretches() {
        FormPanel form = new FormPanel();
        JPanel label = comp(50, 20), field = comp(100, 20), label2 = comp(70, 20), field2 = comp(100, 30);
        form.addElement(label, 0);
        form.addElement(field, 1);
        form.addHorizontalDivider(new Insets(4, 0, 4, 0), BorderFactory.createLineBorder(Color.gray, 1));
        form.addElement(label2, 0);
        form.addElement(field2, 1);

        // Width 178 is 2 + 70 (widest label) + 4 + 100 + 2. Height 72 is 2 + 20 + 4 + 10 (divider:
        // insets 4 + 4, border 1 + 1) + 4 + 30 + 2.
        assertEquals(new Dimension(178, 72), form.getPreferredSize());
        form.setSize(400, 72);
        form.doLayout();
        assertEquals(new Rectangle(2, 2, 50, 20), label.getBounds());
        // The last column stretches to fill the panel: 400 - 76 - 2 = 322.
        assertEquals(new Rectangle(76, 2, 322, 20), field.getBounds());
        // The divider spans the full inner width, 400 - 2 - 2 = 396.
        assertEquals(new Rectangle(2, 26, 396, 10), form.getComponent(2).getBounds());
        // The label is centred in its 30-high row: 40 + (30 - 20) / 2 = 45.
        assertEquals(new Rectangle(2, 45, 70, 20), label2.getBounds());
        assertEquals(new Rectangle(76, 40, 322, 30), field2.getBounds());

        try {
            // The panel refuses any other layout manager with IllegalArgumentException.
            form.setLayout(new FlowLayout());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void requiredLabelsShowTheMarkerAndHeadersAreLarger() {
        FormLabel label = new FormLabel("Name", true);
        assertSame(FormLabel.getRequiredFieldIcon(), label.getIcon());
        // The same marker icon is expected for the disabled state.
        assertSame(FormLabel.getRequiredFieldIcon(), label.getDisabledIcon());
        label.setRequired(false);
        assertNull(label.getIcon());

        Font plain = UIManager.getFont("Label.font");
        Font header = new HeaderLabel("Section").getFont();
        assertTrue(header.isBold());
        // The header font is bold and 1.2 times the plain size, truncated to an int.
        assertEquals((int) (plain.getSize() * 1.2), header.getSize());
    }
}
