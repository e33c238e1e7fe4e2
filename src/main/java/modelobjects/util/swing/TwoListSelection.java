package modelobjects.util.swing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import modelobjects.layout.PartitionLayout;

/**
 * Chooses some of a fixed list of values: the values not chosen are listed on the left, the
 * chosen ones on the right, and buttons between them move the values selected in one list to the
 * other. Chosen values keep the order they were added in; values sent back to the left take their
 * place in the list of all values again.
 */
public class TwoListSelection extends JPanel implements ActionListener {

    public TwoListSelection(List allValues) {
        this.allValues = allValues;
        setLayout(new PartitionLayout(false, "r,p,r", 4));

        JPanel buttons = new JPanel(new PartitionLayout(PartitionLayout.TOP_TO_BOTTOM, "p,p", 4));
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        buttons.add(addButton);
        buttons.add(removeButton);

        add(makeScrollPane(availableList, "Available"));
        add(buttons);
        add(makeScrollPane(chosenList, "Selected"));
        setSelectedValues(null);
    }

    /**
     * Null chooses nothing.
     */
    public void setSelectedValues(List values) {
        chosen.clear();
        int n = values == null ? 0 : values.size();
        for (int i = 0; i < n; i++) {
            chosen.addElement(values.get(i));
        }
        fillAvailable();
    }

    public List getSelectedValues() {
        List result = new ArrayList();
        for (int i = 0; i < chosen.size(); i++) {
            result.add(chosen.get(i));
        }
        return result;
    }

    public void actionPerformed(ActionEvent event) {
        boolean adding = event.getSource() == addButton;
        List moved = (adding ? availableList : chosenList).getSelectedValuesList();
        for (int i = 0; i < moved.size(); i++) {
            if (adding) chosen.addElement(moved.get(i));
            else chosen.removeElement(moved.get(i));
        }
        fillAvailable();
    }

    private void fillAvailable() {
        available.clear();
        for (int i = 0; i < allValues.size(); i++) {
            if (!chosen.contains(allValues.get(i))) {
                available.addElement(allValues.get(i));
            }
        }
    }

    private JScrollPane makeScrollPane(JList list, String title) {
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setBorder(BorderFactory.createTitledBorder(title));
        // Both panes start the same size, whatever the values, so the titles show in full.
        scrollPane.setPreferredSize(new Dimension(150, 160));
        return scrollPane;
    }

    private List allValues;
    private DefaultListModel available = new DefaultListModel();
    private DefaultListModel chosen = new DefaultListModel();
    private JList availableList = new JList(available);
    private JList chosenList = new JList(chosen);
    private JButton addButton = new JButton("Add >");
    private JButton removeButton = new JButton("< Remove");
}
