/*
 * Opens an XML file into a JTree of DOMTreeNodes, shows the XPath of the selected node, and runs
 * XPath queries typed into an editable combo box, using the selected node as context. loadXML
 * parses the file through getDomTree and replaces the tree model, and a tree selection updates
 * selectedNode and the path field. XPathEvaluator evaluates the query from getSelectedNode and
 * lists the matches. Picking a match calls expandTo, which opens the tree down to that node and
 * selects it, and so makes it the context for the next query. Queries that return matches are kept
 * in the combo box as a short history.
 */
package modelobjects.xml.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import modelobjects.util.SourceString;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** A GUI for interrogating and experimenting with the XPath queries on an
 *  XML document.
 */
public class XPathExplorer extends JFrame {

   
   /**
    * A single argument is loaded as the document before the frame appears; any other argument
    * count starts with an empty window.
    */
   public static void main (String [] args) {
      XPathExplorer browser = new XPathExplorer();
      if (args.length == 1) {
         browser.loadXML(args[0]);
      }
      browser.setVisible(true);
   }


   /** Replaces the currently displayed xml file */
   public void loadXML(String filename) {
      // The flag is static and is read whenever children are built, so setting it before the root
      // is built covers every level. End tags wrap no DOM node, while query evaluation and
      // NodeSelectionListener read the DOM node of the selected tree node.
      DOMTreeNode.setIncludeEndTags(false);
      try {
         Node domTree= getDomTree(filename);
         rootJTreeNode = new DOMTreeNode(domTree);
         documentTree.setModel(new DefaultTreeModel(rootJTreeNode));
         documentTree.setRootVisible(true);
         // Selecting row 0 selects the root, which fires NodeSelectionListener, so selectedNode
         // becomes the new root and the path field shows "/".
         documentTree.setSelectionRow(0);
      } catch (IOException ioe) {
         // Parse and parser-setup failures also arrive here as IOException from getDomTree, so
         // they end in this dialog and the previous tree stays shown.
         System.out.println(ioe);
         JOptionPane.showMessageDialog(this, ioe.getMessage(), "Open Error", JOptionPane.ERROR_MESSAGE);
      }
   }


   public XPathExplorer () {
      super("ModelObjects XPath Explorer");
      this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      // An empty Vector gives a placeholder model with a hidden root. Until a file is loaded,
      // rootJTreeNode and selectedNode are null, so getSelectedNode returns null.
      documentTree = new JTree(new Vector());
      documentTree.setRootVisible(false);
      documentTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      this.getContentPane().add(new JScrollPane(documentTree), BorderLayout.CENTER);

      JPanel bottomPanel = new JPanel();
      bottomPanel.setLayout(new BorderLayout(8, 8));
      Border b1 = BorderFactory.createRaisedBevelBorder();
      Border b2 = BorderFactory.createEmptyBorder(8, 8, 8, 8);
      bottomPanel.setBorder(BorderFactory.createCompoundBorder(b1, b2));
      this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);

      JComponent selectionPanel = makeSelectionPanel(documentTree);
      bottomPanel.add(selectionPanel, BorderLayout.NORTH);

      JComponent xpathQueryPanel = makeXPathQueryPanel();
      bottomPanel.add(xpathQueryPanel, BorderLayout.SOUTH);

      JMenuBar menubar = new JMenuBar();
      JMenu fileMenu = new JMenu("File");
      menubar.add(fileMenu);
      fileMenu.add(new OpenFileAction());
      fileMenu.addSeparator();
      fileMenu.add(new ExitAction());
      this.setJMenuBar(menubar);

      this.setBounds(100, 100, 600, 800);
      // addNotify makes the frame displayable, so validate can lay out the components before the
      // first setVisible.
      this.addNotify();
      this.invalidate();
      this.validate();
   }


   JComponent makeXPathQueryPanel() {
      JPanel queryPanel = new JPanel();
      queryPanel.setLayout(new BorderLayout(8, 8));

      JPanel queryEntryPanel = new JPanel();
      queryEntryPanel.setLayout(new BorderLayout(8, 8));
      // Starts with no history entries; XPathEvaluator adds them.
      JComboBox xpathQueryField = new JComboBox(new String[0]);
      xpathQueryField.setEditable(true);
      xpathQueryField.setFont(typewriterFont);
      JButton runQueryButton = new JButton("Run Query");
      queryEntryPanel.add(new JLabel("XPath Query:"), BorderLayout.WEST);
      queryEntryPanel.add(xpathQueryField, BorderLayout.CENTER);
      queryEntryPanel.add(runQueryButton, BorderLayout.EAST);
      queryPanel.add(queryEntryPanel, BorderLayout.NORTH);

      // The blank entry lasts only until the first query runs, since each run installs a new
      // model.
      JList queryResults = new JList(new String[] {" "});
      queryResults.setFont(typewriterFont);
      queryResults.setVisibleRowCount(4);
      queryResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      queryPanel.add(new JScrollPane(queryResults), BorderLayout.CENTER);

      // XPathEvaluator also registers itself with the combo box, so both the button and the combo
      // box's own events reach one handler.
      runQueryButton.addActionListener(new XPathEvaluator(xpathQueryField, queryResults));
      queryResults.addListSelectionListener(new QueryResultsSelectionListener());

      return queryPanel;
   }


   JComponent makeSelectionPanel(JTree tree) {
      JPanel selectionPanel = new JPanel();
      selectionPanel.setLayout(new BorderLayout(8, 8));
      selectionPanel.add(new JLabel("Selection:"), BorderLayout.WEST);
      JTextField xpathField = new JTextField(20);
      tree.addTreeSelectionListener(new NodeSelectionListener(xpathField));
      xpathField.setFont(typewriterFont);
      xpathField.setForeground(Color.black);
      xpathField.setBackground(new Color(224, 224, 224));
      xpathField.setBorder(BorderFactory.createEtchedBorder());
      xpathField.setEditable(false);
      selectionPanel.add(xpathField, BorderLayout.CENTER);
      return selectionPanel;
   }


   /** Return the DOM tree of the given document.
    *
    * @param  urlString  file name or URL to be parsed
    * @return  Document containing the document element
    */
   public Node getDomTree(String urlString) throws IOException {
      Node rootNode;
      try {
         // Comments are dropped from the DOM, and the DTD is not used for validation.
         DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
         documentBuilderFactory.setIgnoringComments(true);
         documentBuilderFactory.setNamespaceAware(true);
         documentBuilderFactory.setValidating(false);
         DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
         // DefaultHandler is consulted only for an entity with no system id; FileEntityResolver
         // handles all the others.
         EntityResolver fallback = new DefaultHandler();
         EntityResolver fileResolver = new FileEntityResolver(fallback);
         documentBuilder.setEntityResolver(fileResolver);
         rootNode = documentBuilder.parse(urlString);
      } catch (org.xml.sax.SAXException e)  {
         // SAX errors are printed with a stack trace and then rethrown as IOException, so callers
         // deal with a single exception type.
         e.printStackTrace();
         throw new IOException("Cannot get DOM parser: " + e);
      } catch (ParserConfigurationException e) {
         throw new IOException("Cannot get DOM parser: " + e);
      }
      return rootNode;
   }


   /** Expands the tree down to the given DOM node and returns its tree node.
    */
   DOMTreeNode expandTo(Node domNode) {
      // Attributes are not in the tree, so a query result that is an attribute gets no tree node
      // and the caller skips the selection.
      if (domNode.getNodeType() == Node.ATTRIBUTE_NODE) {
         return null;
      } else {
         Node domParent = domNode.getParentNode();
         if (domParent != null) {
            // Recursion climbs to the document node, whose null parent falls through to return the
            // root, and then works back down, expanding each ancestor in the JTree along the way.
            DOMTreeNode parent = expandTo(domParent);
            TreePath treePath = parent.makeTreePath();
            documentTree.expandPath(treePath);
            int n = parent.getChildCount();
            for (int i = 0;  i < n;  i++) {
               DOMTreeNode aDOMTreeNode = (DOMTreeNode) parent.getChildAt(i);
               if (aDOMTreeNode.getDOMNode() == domNode) {
                  return aDOMTreeNode;
               }
            }
         }
      }
      // Also reached when no child wraps domNode, such as a whitespace-only text node that
      // computeChildren dropped; in that case the root is returned.
      return rootJTreeNode;
   }


   public DOMTreeNode getSelectedNode() {
      // Before any tree selection the root serves as query context; with no file loaded, both are
      // null.
      return (selectedNode != null) ? selectedNode : rootJTreeNode;
   }


   /** EntityResolver which will map a filename to a location on the local file system.
    */
   static class FileEntityResolver implements EntityResolver {
      
      FileEntityResolver (EntityResolver fallbackResolver) {
         this.fallbackResolver = fallbackResolver;
      }
      
      /**
       * A system id of the form prefix:path is looked up by its prefix, colon included, as a
       * system property. With property dtd: set to /opt/dtds, the id dtd:book/ch.dtd opens
       * /opt/dtds/book/ch.dtd. If no such property exists, or no colon follows the first
       * character, the id is handed back for the parser to open itself.
       */
      public InputSource resolveEntity (String publicId, String systemId)
                                                   throws SAXException, IOException {
         if (systemId == null) {
            return fallbackResolver.resolveEntity(publicId, systemId);
         } else {
            int colonPos = systemId.indexOf(':');
            if (colonPos > 0) {
               String prefix = systemId.substring(0, colonPos+1);
               String dirName = System.getProperty(prefix);
               if (dirName != null) {
                  String relPath = systemId.substring(colonPos+1);
                  File dir = new File(dirName);
                  File file = new File(dir, relPath);
                  return new InputSource(new FileInputStream(file));
               }
            }
         }
         return new InputSource(systemId);
      }
      private EntityResolver fallbackResolver;
   };


   /** Gets the search string, and runs the query.
    */
   class XPathEvaluator implements ActionListener {

      XPathEvaluator(JComboBox queryField, JList resultsList) {
         this.queryField = queryField;
         this.resultsList = resultsList;
         queryField.addActionListener(this);
      }

      public void actionPerformed(ActionEvent evt) {
         // One commit of the combo box fires "comboBoxChanged" and then "comboBoxEdited", and it
         // commits too when it loses focus, as to Run Query, which may run before that commit and
         // so commits the typed query itself. The combo box runs it on Enter, or on a pick from
         // the history list while that is showing.
         if (evt.getSource() != queryField) {
            queryField.setSelectedItem(queryField.getEditor().getItem());
         } else if (!evt.getActionCommand().equals(queryField.isPopupVisible() ? "comboBoxChanged" : "comboBoxEdited")
                    ||  EventQueue.getCurrentEvent() instanceof FocusEvent) {
            return;
         }
         String queryString = (String) queryField.getSelectedItem();
         DOMTreeNode contextNode = getSelectedNode();
         // A null or blank query, or having no context because no file is loaded, only beeps.
         if (queryString == null  ||  queryString.trim().equals("")  ||  contextNode == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
         }

         // A fresh model for each run clears the previous results, even when this query then
         // fails.
         DefaultListModel listModel = new DefaultListModel();
         resultsList.setModel(listModel);
         try {
            // The selected tree node's DOM node is the context, so a relative path such as item[2]
            // is resolved from the current selection.
            XObject xObject = XPathAPI.eval(contextNode.getDOMNode(), queryString);
            NodeList nodeSet = xObject.nodelist();
            int num = nodeSet.getLength();
            if (num > 0) {
               for (int i = 0;  i < num;  i++) {
                  listModel.addElement(new QueryResultItem(nodeSet.item(i)));
               }
               // Only queries with at least one result get here. A typed query (index -1), or an
               // entry picked from below position 5, moves to the front, while entries at 0 to 5
               // stay in place; picking index 7, for example, removes it and reinserts it at 0.
               int selectedIndex = queryField.getSelectedIndex();
               if (selectedIndex == -1  ||  selectedIndex > 5) {
                  if (selectedIndex > 5) queryField.removeItemAt(selectedIndex);
                  queryField.insertItemAt(queryString, 0);
                  // Removing the selected item selects its neighbour, so the query run is selected again.
                  queryField.setSelectedIndex(0);
                  // Caps the history at eight entries by dropping from the end.
                  while (queryField.getItemCount() > 8) {
                     queryField.removeItemAt(8);
                  }
               }
            }
         } catch (Exception e) {
            // Any evaluation error, including a query that cannot be parsed, is printed and shown
            // in a dialog, and the results list stays empty.
            System.out.println("Exception: " + e);
            JOptionPane.showMessageDialog(documentTree, e.getMessage(), "XPath Error", JOptionPane.ERROR_MESSAGE);
         }
      }

      private JComboBox   queryField;
      private JList       resultsList;
   }


   static class QueryResultItem {

      public QueryResultItem(Node node) {
         this.node = node;
         // The label is built once here, so the list shows the node as it was at query time.
         nodeString = DOMTreeNode.getNodeString(node);
      }

      public String toString() {
         return nodeString;
      }

      public Node getNode() {
         return node;
      }

      Node node;
      String nodeString;
   }


   class NodeSelectionListener implements TreeSelectionListener {

      NodeSelectionListener(JTextField xpathField) {
         this.xpathField = xpathField;
      }

      public void valueChanged(TreeSelectionEvent evt) {
         TreePath path = evt.getPath();
         DOMTreeNode node = (DOMTreeNode) path.getLastPathComponent();
         // Records the context for later queries; this also runs when
         // QueryResultsSelectionListener selects a match in the tree.
         selectedNode = node;
         xpathField.setText(node.getXPath());
         if (node.getDOMNode().getNodeType() == Node.TEXT_NODE) {
            // For text nodes the value is also printed to standard output through
            // SourceString.toSource.
            String text = SourceString.toSource(node.getDOMNode().getNodeValue());
            System.out.println("Text = " + text);
         }
      }

      private JTextField xpathField;
   }


   class QueryResultsSelectionListener implements ListSelectionListener {
      public void valueChanged(ListSelectionEvent evt) {
         JList jlist = (JList) evt.getSource();
         QueryResultItem selection = (QueryResultItem) jlist.getSelectedValue();
         if (selection != null) {
            Node domNode = selection.getNode();
            // expandTo returns null for attributes, which are then only listed and never shown in
            // the tree.
            DOMTreeNode treeNode = expandTo(domNode);
            if (treeNode != null) {
               TreePath listSelectionPath = treeNode.makeTreePath();
               documentTree.setSelectionPath(listSelectionPath);
               documentTree.scrollPathToVisible(listSelectionPath);
            }
         }
      }
   }

   class OpenFileAction extends AbstractAction {

      OpenFileAction () {
         super("Open...");
      }

      public void actionPerformed (ActionEvent event) {
         // Opens in the folder of the last file opened, or in the working directory the first
         // time.
         JFileChooser fileChooser = new JFileChooser(dir);
         int rc = fileChooser.showOpenDialog(XPathExplorer.this);

         if (rc == JFileChooser.APPROVE_OPTION) {
            File xmlFile = fileChooser.getSelectedFile();
            // dir belongs to this action instance, which the menu holds, so the folder is
            // remembered across opens in one run.
            dir = xmlFile.getParentFile();
            loadXML(xmlFile.getPath());
         }
      }

      File dir = new File(System.getProperty("user.dir"));
   }


   class ExitAction extends AbstractAction {
      ExitAction () {
         super("Exit");
      }
      public void actionPerformed (ActionEvent event) {
         XPathExplorer.this.setVisible(false);
         XPathExplorer.this.dispose();
         // Ends the JVM after the frame is released, just as the window's EXIT_ON_CLOSE does.
         System.exit(0);
      }
   }


   Font  typewriterFont = new Font("Monospaced", Font.PLAIN, 12);
   /**
    * Last node selected in the tree; null until the first selection.
    */
   DOMTreeNode selectedNode;
   DOMTreeNode rootJTreeNode;
   JTree documentTree;
}
