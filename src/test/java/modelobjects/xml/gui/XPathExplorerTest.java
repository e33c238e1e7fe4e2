/*
 * Loads a small library document, with an external DTD, into XPathExplorer and drives the explorer
 * through its query combo box, Run Query button, result list and selection field, all found with
 * SwingFinder. The tests check the result labels, that picking a result selects its tree node and
 * shows a positional XPath, that relative queries run from the selected node, how the query
 * history is ordered, and that a bad query raises one error dialog each time. runQuery sets the
 * query, clicks Run Query and returns the listed results joined with '|'.
 */
package modelobjects.xml.gui;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import modelobjects.util.swing.SwingFinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the explorer's own components without showing its window (needs a display, e.g.
 * xvfb-run).
 */
public class XPathExplorerTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   XPathExplorer explorer;
   JTextField selectionField;
   JComboBox queryField;
   JButton runQuery;
   JList results;

   @Before
   public void openDocument() throws Exception {
      File dtd = tmp.newFile("lib.dtd");
      // The DTD declares only lib, and its file sits beside the XML so the relative SYSTEM
      // identifier resolves against the document's location.
      Files.write(dtd.toPath(), "<!ELEMENT lib (shelf*)>".getBytes());
      File xml = tmp.newFile("lib.xml");
      // The first shelf holds books 1 and 2 with text; the second shelf holds only an empty book
      // 3.
      Files.write(xml.toPath(), ("<!DOCTYPE lib SYSTEM 'lib.dtd'><lib><shelf>"
            + "<book id='1'>Emma</book><book id='2'>Kim</book></shelf>"
            + "<shelf><book id='3'/></shelf></lib>").getBytes());
      explorer = new XPathExplorer();
      explorer.loadXML(xml.getPath());
      Container pane = explorer.getContentPane();
      selectionField = SwingFinder.find(pane, JTextField.class).get(0);
      queryField = SwingFinder.find(pane, JComboBox.class).get(0);
      runQuery = SwingFinder.button(pane, "Run Query");
      results = SwingFinder.find(pane, JList.class).get(0);
   }

   @After
   public void close() {
      explorer.dispose();
   }

   /**
    * Each result is appended with a trailing '|', so an empty result list gives "".
    */
   String runQuery(String query) {
      queryField.setSelectedItem(query);
      runQuery.doClick();
      StringBuffer listed = new StringBuffer();
      for (int i = 0;  i < results.getModel().getSize();  i++) {
         listed.append(results.getModel().getElementAt(i)).append('|');
      }
      return listed.toString();
   }

   @Test
   public void queryListsMatchesAndPickingOneSelectsItInTheTree() {
      // The root is selected at the start, and its path is "/".
      assertEquals("/", selectionField.getText());
      assertEquals("<book id=\"1\">|<book id=\"2\">|<book id=\"3\">|", runQuery("//book"));
      // The newest query is placed first in the history.
      assertEquals("//book", queryField.getItemAt(0));
      results.setSelectedIndex(1);
      // The path uses one-based positions for each step.
      assertEquals("/lib[1]/shelf[1]/book[2]", selectionField.getText());
      assertEquals("<book id=\"2\">", explorer.documentTree.getSelectionPath().getLastPathComponent().toString());

      // a relative query runs from the selected node
      assertEquals("text: 'Kim'|", runQuery("text()"));
      results.setSelectedIndex(0);
      // A text node's path ends in text().
      assertEquals("/lib[1]/shelf[1]/book[2]/text()", selectionField.getText());
   }

   @Test
   public void theShownXPathOfEachElementSelectsThatElement() {
      // For each book, rerunning its shown XPath is expected to give exactly one result, which is
      // the same node.
      for (int i = 0;  i < 3;  i++) {
         runQuery("//book");
         results.setSelectedIndex(i);
         DOMTreeNode book = explorer.getSelectedNode();
         runQuery(selectionField.getText());
         assertEquals(1, results.getModel().getSize());
         results.setSelectedIndex(0);
         assertSame(book, explorer.getSelectedNode());
      }
      // The loop ends on book 3, the first book of the second shelf.
      assertEquals("/lib[1]/shelf[2]/book[1]", selectionField.getText());
      // an attribute has no tree node: picking it leaves the selection
      runQuery("@id");
      results.setSelectedIndex(0);
      assertEquals("/lib[1]/shelf[2]/book[1]", selectionField.getText());
   }

   @Test
   public void rerunningAnOldHistoryEntryKeepsItSelectedAndMovesItFirst() {
      // There are eight distinct queries, newest first, so "//shelf", the second one run, ends up
      // at index 6.
      String[] queries = {"/lib", "//shelf", "//book", "//book[1]", "//book[2]", "//shelf[1]", "//shelf[2]", "//text()"};
      for (int i = 0;  i < queries.length;  i++) {
         runQuery(queries[i]);
      }
      // the seventh entry, "//shelf"
      assertEquals("//shelf", queryField.getItemAt(6));
      // Rerunning an older entry moves it to the front without a duplicate, so the count stays 8.
      assertEquals("<shelf>|<shelf>|", runQuery("//shelf"));
      assertEquals("//shelf", queryField.getSelectedItem());
      assertEquals("//shelf", queryField.getItemAt(0));
      assertEquals("//text()", queryField.getItemAt(1));
      assertEquals(8, queryField.getItemCount());
   }

   @Test
   public void aBadQueryShowsTheXPathErrorDialogOncePerEnterOrRunQuery() throws Exception {
      // The closer thread records dialogs here, and the test thread counts them afterwards.
      final List dialogs = new ArrayList();
      final boolean[] done = {false};
      // Polls every 20 ms for newly shown JDialogs, records each one once and disposes it on the
      // event thread. The counts are read right after each query call, which relies on the call
      // not returning until its dialog is closed.
      Thread closer = new Thread() {
         public void run() {
            while (!done[0]) {
               Window[] windows = Window.getWindows();
               for (int i = 0;  i < windows.length;  i++) {
                  if (windows[i] instanceof JDialog  &&  windows[i].isShowing()  &&  !dialogs.contains(windows[i])) {
                     dialogs.add(windows[i]);
                     final Window dialog = windows[i];
                     SwingUtilities.invokeLater(new Runnable() {
                        public void run() { dialog.dispose(); }
                     });
                  }
               }
               try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
         }
      };
      closer.start();
      JTextField editor = (JTextField) queryField.getEditor().getEditorComponent();
      // typed, then Enter
      editor.setText("//book[");
      // Firing the editor's action stands for pressing Enter.
      editor.postActionEvent();
      assertEquals(1, dialogs.size());
      assertEquals("XPath Error", ((JDialog) dialogs.get(0)).getTitle());
      // typed, then Run Query before the focus it takes commits the text
      editor.setText("//cd[@id='c1'");
      // Run Query is expected to use the editor text even though the combo box has not committed
      // it.
      runQuery.doClick();
      done[0] = true;
      // Joining waits for the closer to stop before the dialogs are counted.
      closer.join();
      assertEquals(2, dialogs.size());
      // The failed text stays as the selected item and no results are listed.
      assertEquals("//cd[@id='c1'", queryField.getSelectedItem());
      assertEquals(0, results.getModel().getSize());
      // a failed query is not kept in the history
      assertEquals(0, queryField.getItemCount());
   }
}
