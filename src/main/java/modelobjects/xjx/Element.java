/*
 * Holds one node of the tree the SAX handler builds: its element name, a copy of its attributes,
 * its slash-separated parse-context path, any text content, and the model object a translator
 * produced for it. The handler appends child nodes as each child finishes and releases them once
 * this element finishes, so the children can only be read while this element is being ended. Text
 * content also appears as a #PCDATA child.
 */
package modelobjects.xjx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class Element {

	private String elementTypeName;

	private Attributes attributes;

	private ArrayList children;

	private String context;

	private String content;

	private Object modelObject;

	public Element(String elementTypeName, Attributes attributes) {
		this.elementTypeName = elementTypeName;
		// SAX parsers may reuse the Attributes object passed to startElement, so a copy is kept; a
		// null argument gives an empty set.
		this.attributes = (attributes == null ? new AttributesImpl()
				: new AttributesImpl(attributes));
	}

	public String getElementTypeName() {
		return elementTypeName;
	}

	public String getParseContext() {
		return context;
	}
	
	public Attributes getAttributes() {
		return attributes;
	}

	public String getAttributeValue(String attributeName) {
		// Looks the attribute up by qualified name, which includes any prefix.
		return attributes.getValue(attributeName);
	}

	public String getAttributeType(String attributeName) {
		return attributes.getType(attributeName);
	}

	public String getContent() {
		return content;
	}

	public Object getModelObject() {
		return modelObject;
	}

	public Element getChild(String elemTypeName) {
		// Returns the first child with that name in document order, or null if there is none.
		int n = children == null ? 0 : children.size();
		for (int i = 0; i < n; i++) {
			Element child = (Element) children.get(i);
			if (child.getElementTypeName().equals(elemTypeName)) {
				return child;
			}
		}
		return null;
	}

	public List getChildren() {
		return children == null ? Collections.EMPTY_LIST : Collections
				.unmodifiableList(children);
	}

	public List getChildren(Class modelObjectType) {
		List result = new ArrayList();
		int n = children == null ? 0 : children.size();
		for (int i = 0; i < n; i++) {
			Element child = (Element) children.get(i);
			// Matches on the runtime class of each child's model object; a child whose model
			// object is null never matches.
			if (modelObjectType.isInstance(child.getModelObject())) {
				result.add(child);
			}
		}
		return Collections.unmodifiableList(result);
	}

	public List getChildren(String elemTypeName) {
		List result = new ArrayList();
		int n = children == null ? 0 : children.size();
		for (int i = 0; i < n; i++) {
			Element child = (Element) children.get(i);
			if (child.getElementTypeName().equals(elemTypeName)) {
				result.add(child);
			}
		}
		return Collections.unmodifiableList(result);
	}

	public List getChildren(String[] elemTypeNames) {
		List result = new ArrayList();
		int m = elemTypeNames.length;
		int n = children == null ? 0 : children.size();
		for (int i = 0; i < n; i++) {
			Element child = (Element) children.get(i);
			String childElemType = child.getElementTypeName();
			for (int j = 0; j < m; j++) {
				// A name repeated in elemTypeNames adds a matching child once per repeat.
				if (childElemType.equals(elemTypeNames[j])) {
					result.add(child);
				}
			}
		}
		return Collections.unmodifiableList(result);
	}

	protected void setParseContext(String context) {
		this.context = context;
	}

	void setContent(String content) {
		this.content = content;
		//add a '#PCDATA' element to the child elements
		Element pcDataElem = new Element("#PCDATA", null);
		// The text itself is the pseudo-element's model object, and its path extends the owner's,
		// so doc/item gives doc/item/#PCDATA.
		pcDataElem.content = content;
		pcDataElem.modelObject = content;
		pcDataElem.context = context + "/#PCDATA";
		addChildElement(pcDataElem);
	}

	void dropChildren() {
		children = null;
	}

	void addChildElement(Element child) {
		if (children == null) {
			children = new ArrayList();
		}
		children.add(child);
	}

	void setModelObject(Object modelObject) {
		this.modelObject = modelObject;
	}

}
