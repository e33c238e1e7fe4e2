/*
 * Edits a table cell's string as multi-line text in a styled text pane, resizing the editing row
 * to fit the text as it changes. getTableCellEditorComponent loads the value and records the
 * table. The DocSizeWatcher listens to the pane's document and, after each change, schedules
 * adjustRowHeight on the event queue. Tab ends editing, cancelling if stopping fails, and is then
 * passed on to the table.
 */
package modelobjects.util.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;

public class MultilineTextCellEditor extends AbstractCellEditor
                implements TableCellEditor
{
    /**
     * The watcher starts unattached and listens only once a cell is edited.
     */
    public MultilineTextCellEditor() {
	   textPane = new CellEditorJTextPane();
       textPane.setEditorKit(new StyledEditorKit());
       docSizeWatcher = new DocSizeWatcher(textPane);
    }
    
    public JTextPane getJTextPane() {
        return textPane;
    }

    public Object getCellEditorValue() {
	   return textPane.getText();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.table = table;
        // Null becomes empty text; a non-String value fails the cast.
        textPane.setText(value == null ? "" : (String)value);
	   Document doc = textPane.getDocument();
        textPane.setDocument(doc);
        // The watcher detaches from any earlier document before attaching here, so only one
        // document drives the row height.
        docSizeWatcher.setDocument(doc);
        // Focus and repaint are deferred until the table has added the returned pane.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
			         textPane.requestFocus();
			         textPane.repaint();
                }
            }
        );
        return textPane;
    }
    
    /**
     * Returns number of mouse clicks needed to start editing.
     * Default is 2.
     *
     */
    public int getClickCountToStart() {
        return clickCountToStart;
    }

    /**
     * Specifies number of mouse clicks needed to start editing.
     *
     */
    public void setClickCountToStart(int clickCount) {
        clickCountToStart = clickCount;
    }

    //Implementing the CellEditor Interface
    public boolean isCellEditable(EventObject anEvent) {
        // With the default of 2, a single click returns false and a double click true; keystrokes
        // and other non-mouse events always start editing.
        if (anEvent instanceof MouseEvent)
            return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;

        return true;
    }
    
    void adjustRowHeight() {
        // Nothing happens unless the table is editing, since getEditingRow is meaningful only
        // then.
        if (table != null && table.isEditing()) {
            int row = table.getEditingRow();
            int currentRowHeight = table.getRowHeight(row);
            // The row never shrinks below the table's default height, and changes of 2 pixels or
            // less are ignored: row 16, preferred 18 stays 16; preferred 40 sets 40.
            int preferredHeight = Math.max(textPane.getPreferredSize().height, table.getRowHeight());
            if (Math.abs(currentRowHeight - preferredHeight) > 2) {
                table.setRowHeight(row, preferredHeight);
            }
        }
    }

    class DocSizeWatcher implements DocumentListener, Runnable
    {
        DocSizeWatcher(JTextPane textPane) {
            this.textPane = textPane;
        }
        
        public void setDocument(Document doc) {
            if (this.doc != null) {
                this.doc.removeDocumentListener(this);
            }
            this.doc = doc;
            if (this.doc != null) {
                this.doc.addDocumentListener(this);
            }
        }
    
        /*
         * A document listener is called too soon to get an accurate size, so using this
         * as a runnable, invoke adjustRowHeight via invokeLater, allowing
         * time to make the change.
         */
        public void run() {
            adjustRowHeight();
        }

        public void changedUpdate(DocumentEvent e) {
            SwingUtilities.invokeLater(this);
        }

        public void removeUpdate(DocumentEvent e) {
            SwingUtilities.invokeLater(this);
        }

        public void insertUpdate(DocumentEvent e) {
            SwingUtilities.invokeLater(this);
        }

        private JTextPane textPane;
        private Document doc;
    } // end class DocSizeWatcher


    class FinishEditingAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent event) {
            // Needs table to have been set by getTableCellEditorComponent; it stops whatever
            // editor the table currently has.
            TableCellEditor editor = table.getCellEditor();
            if (editor != null) {
                editor.stopCellEditing();
            }
        }
    }


    protected JTextPane textPane;
    protected JTable table;
    protected int clickCountToStart = 2;
    protected DocSizeWatcher docSizeWatcher;

    protected class CellEditorJTextPane extends JTextPane {
        /**
         * Returning true keeps Tab from moving focus, so it arrives in processKeyEvent.
         */
        public boolean isManagingFocus() { return true; }
        
        protected void processKeyEvent(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_TAB) {
			 // If the value can't be committed the edit is cancelled, so Tab always ends editing.
			 if(!MultilineTextCellEditor.this.stopCellEditing()) {
				 MultilineTextCellEditor.this.cancelCellEditing();
			 }
			 // The table then receives the Tab itself; consuming it stops the pane from treating
			 // the key as text.
			 table.dispatchEvent(e);
			 e.consume();
		   }
	      if(!e.isConsumed()) super.processKeyEvent(e);
        }
        protected void processMouseMotionEvent(MouseEvent e) {
		// Motion events reach the pane only while it is showing.
		if(isShowing())
		  super.processMouseMotionEvent(e);
	   }
    }
}
