/*
 * Adapts a DOM tree to Swing's TreeNode so that a JTree can show it. Each DOMTreeNode wraps one
 * DOM node and keeps a parent link and a child list that is built lazily. Only elements and text
 * with non-blank content become children. When the shared includeEndTags flag is set, an end-tag
 * node that wraps no DOM node follows each element that has DOM children. Children are built on
 * the first call to children, getChildCount or isLeaf, so getChildAt and getIndex depend on one of
 * those having run; toString gives the JTree label and getXPath the node's position path.
 */
package modelobjects.xml.gui;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Utility class which wraps Document-Object-Model Nodes so that they can be
 *  presented in a JTree.
 */
public class DOMTreeNode implements TreeNode {

   /**
    * Root constructor: builds the first level of children at once, reading includeEndTags as it
    * stands now; deeper levels are built on demand and read the flag at that later time.
    */
   public DOMTreeNode (Node domNode) {
      this(domNode, null, null);
      computeChildren();
   }

   /**
    * A null domNode marks an end tag and is recorded as END_TAG_TYPE; nodeText is stored as given,
    * and children stays null until it is first asked for.
    */
   public DOMTreeNode (Node domNode, String nodeText, DOMTreeNode parent) {
      this.parent = parent;
      this.domNode = domNode;
      this.nodeType = ((domNode == null) ? END_TAG_TYPE : domNode.getNodeType());
      this.nodeText = nodeText;
   }

   public static boolean getIncludeEndTags() { return includeEndTags; }
   public static void setIncludeEndTags(boolean value) { includeEndTags = value; }

   public Node getDOMNode() { return domNode; }

   /**
    * Recurses up to the root and appends this node on the way back, so the path runs root first;
    * it matches the JTree only when that root is the node given to the tree model.
    */
   public TreePath makeTreePath() {
      if (parent == null) {
         return new TreePath(this);
      } else {
         return parent.makeTreePath().pathByAddingChild(this);
      }
   }

   /**
    * Returns true if the receiver is allowed to have children.
    *
    * @return  true if the receiver is allowed to have children
    */
   public boolean getAllowsChildren() {
      // Text and end-tag nodes always report no children, so no list is ever computed for them.
      if (nodeType == Node.ELEMENT_NODE  ||  nodeType == Node.DOCUMENT_NODE) {
         return true;
      } else {
         return false;
      }
   }


   /**
    * A node that cannot have children keeps a null list and gets the shared empty enumeration.
    */
   public Enumeration children() {
      if (children == null  &&  getAllowsChildren()) computeChildren();
      if (children == null) {
         return emptyEnumeration;
      } else {
         return new IteratorEnumeration(children.iterator());
      }
   }

   /**
    * Reads the list directly, so children, getChildCount or isLeaf must have run on this node
    * first; a JTree asks for the count before it asks for a child.
    */
   public TreeNode getChildAt(int index) {
      return (TreeNode) children.get(index);
   }

   public int getChildCount() {
      if (children == null  &&  getAllowsChildren()) computeChildren();
      return (children == null) ? 0 : children.size();
   }

   /**
    * Returns -1 when the node is not a child; like getChildAt, it needs the list already built.
    */
   public int getIndex(TreeNode node) {
      return children.indexOf(node);
   }

   public TreeNode getParent() {
      return parent;
   }

   public boolean isLeaf() {
      if (children == null  &&  getAllowsChildren()) computeChildren();
      if (getChildCount() == 0) {
         return true;
      } else {
         return false;
      }
   }


   /**
    * When set, an end-tag node is added after each element that has child
    * nodes.  Shared by all instances.
    */
   private static boolean includeEndTags = false;
   /**
    * Holds no state, so one instance serves every childless node.
    */
   private static EmptyEnumeration emptyEnumeration = new EmptyEnumeration();

   private DOMTreeNode parent;
   private ArrayList children;
   // nodeText holds the trimmed text for text nodes and the tag name for
   // elements and end tags.
   private int nodeType;
   private String nodeText;
   private Node domNode;
   /**
    * DOM node type constants are all positive, so -1 cannot collide with a real type.
    */
   private static final int END_TAG_TYPE = -1;

   @Override
public String toString() {
      // Any runtime failure while building the label is printed and replaced by "????", so the
      // tree can still paint.
      try {
         if (nodeType == END_TAG_TYPE) {
            return "</" + nodeText + ">";
         } else if (nodeType == Node.DOCUMENT_NODE) {
            return "Document Root";
         } else if (nodeType == Node.TEXT_NODE) {
            return "text: \"" + nodeText + "\"";
         } else if (nodeType == Node.ELEMENT_NODE) {
            String elementType = nodeText;
            NamedNodeMap attrs = domNode.getAttributes();
            int numAttrs = (attrs == null) ? 0 : attrs.getLength();
            StringBuffer attrBuffer = null;
            if (numAttrs > 0) {
               attrBuffer = new StringBuffer();
               for (int i = 0;  i < numAttrs;  i++) {
                  Node attrNode = attrs.item(i);
                  attrBuffer.append(" ");
                  attrBuffer.append(attrNode.getNodeName());
                  attrBuffer.append("=\"");
                  attrBuffer.append(attrNode.getNodeValue());
                  attrBuffer.append("\"");
               }
            }
            // For an element item with attribute id = 3 this gives <item id="3">; with no
            // attributes attrBuffer stays null and the label is just <item>.
            return "<" +
               elementType +
               ((attrBuffer == null) ? "" : attrBuffer.toString()) +
               ">";
         } else {
            // computeChildren creates only element, text and end-tag nodes, so this is reached
            // only when the root constructor was given some other node type.
            return "????";
         }
      } catch (RuntimeException rte) {
         System.out.println("DOMTreeNode.toString: " + rte);
         return "????";
      }
   }


   /** Builds the XPath of this node by counting preceding same-named
    *  element siblings.
    */
   public String getXPath() {

      if (nodeType == Node.DOCUMENT_NODE) {
         return "/";
      } else if (nodeType == END_TAG_TYPE  ||  nodeType == Node.ELEMENT_NODE) {
         String elementType = nodeText;
         ArrayList sibs = parent.children;
         // An element counts itself, so it starts at 1. An end tag starts at 0 because its own
         // element is a preceding same-named sibling and is counted in the loop. For children
         // <a/>, <b/>, <a>x</a>, the second a gives 1+1 = [2], and its end tag gives 0+2 = [2] as
         // well.
         int count = (nodeType == END_TAG_TYPE) ? 0 : 1;
         int n = sibs.size();
         for (int i = 0;  i < n;  i++) {
            DOMTreeNode sib = (DOMTreeNode) sibs.get(i);
            if (sib == this) {
               break;
            } else {
               if (sib.nodeType == Node.ELEMENT_NODE  &&  nodeText.equals(sib.nodeText)) {
                  count++;
               }
            }
         }
         // Children of the document root get no prefix, so a top-level element yields /root[1]
         // rather than //root[1].
         String parentPath = (parent.nodeType == Node.DOCUMENT_NODE) ? "" : parent.getXPath();
         return parentPath + "/" + elementType + "[" + count + "]";
      } else {
         // Text nodes take their parent's path plus /text() with no index, so several text
         // children of one element share one path.
         return parent.getXPath() + "/text()";
      }
   }
      

   /** Compute my children and close tag from domNode.
    */
   private void computeChildren() {
      // The list is assigned before the null check, so a node with a null domNode still ends with
      // an empty list rather than null.
      children = new ArrayList();
      if (domNode == null) return;

      NodeList childDomNodeList = domNode.getChildNodes();
      int n = childDomNodeList.getLength();
      for (int i = 0;  i < n;  i++) {
         Node childDomNode = childDomNodeList.item(i);
         int childNodeType = childDomNode.getNodeType();
         boolean addChild = false;
         if (childNodeType == Node.ELEMENT_NODE) {
            String elemType = childDomNode.getNodeName();
            children.add(new DOMTreeNode(childDomNode, elemType, this));
            if (includeEndTags) {
               // The end tag is added when the element has DOM children of any kind, including
               // whitespace-only text that is not itself shown; an empty <a/> gets none.
               int numSubs = childDomNode.getChildNodes().getLength();
               if (numSubs > 0) {
                  children.add(new DOMTreeNode(null, elemType, this));
               }
            }
         } else if (childNodeType == Node.TEXT_NODE) {
            String value = childDomNode.getNodeValue();
            if (value != null) {
               // Whitespace-only text, such as indentation between elements, trims to empty and is
               // dropped, so it never gets a tree node.
               value = value.trim();
               if (value.length() != 0) {
                  children.add(new DOMTreeNode(childDomNode, value, this));
               }
            }

         }
      }
   }

   /**
    * Labels any DOM node without needing a wrapper. Attributes render as name="value" with a
    * leading space, and the element case builds its attribute list by recursing into this method.
    */
   public static String getNodeString (Node node) {

      int nodeType = node.getNodeType();
      if (nodeType == Node.DOCUMENT_NODE) {
         return  "/";

      } else if (nodeType == Node.ELEMENT_NODE){
         String elementType = node.getNodeName();
         NamedNodeMap attrs = node.getAttributes();
         int numAttrs = (attrs == null) ? 0 : attrs.getLength();
         StringBuffer attrBuffer = null;
         if (numAttrs > 0) {
            attrBuffer = new StringBuffer();
            for (int i = 0;  i < numAttrs;  i++) {
               attrBuffer.append(getNodeString(attrs.item(i)));
            }
         }
         return "<" +
            elementType +
            ((attrBuffer == null) ? "" : attrBuffer.toString()) +
            ">";

      } else if (nodeType == Node.TEXT_NODE) {
         // Uses the raw, untrimmed value, unlike the tree labels.
         return "text: '" + node.getNodeValue() + "'";

      } else if (nodeType == Node.ATTRIBUTE_NODE) {
         return  " " + node.getNodeName() + "=\"" + node.getNodeValue() + "\"";

      } else {
         return "??";
      }
   }

   /**
    * Adapts the child list's Iterator to the Enumeration that TreeNode.children must return.
    */
   private static class IteratorEnumeration implements Enumeration {
      IteratorEnumeration(Iterator iterator) {
         this.iterator = iterator;
      }
      public boolean hasMoreElements() {
         return iterator.hasNext();
      }
      public Object nextElement() {
         return iterator.next();
      }
      private Iterator iterator;
   }

   private static class EmptyEnumeration implements Enumeration {
      EmptyEnumeration() {
      }
      public boolean hasMoreElements() {
         return false;
      }
      public Object nextElement() {
         throw new NoSuchElementException();
      }
   }

}
