/*
 * Receives the SAX events for one parse and builds the element tree that translators work on. A
 * stack of Element nodes, seeded with a nameless node on startDocument, gives each new element its
 * path and its parent. Translators are looked up by name and path at both start and end, with a
 * list-building default as fallback. On end, the node is popped, translated with its parent,
 * attached to that parent, and stripped of its own children. Character data is gathered between
 * element events and trimmed before being stored.
 */
package modelobjects.xjx;

import java.util.LinkedList;

import modelobjects.util.protocol.ProtocolPackageManager;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

class XJXDocumentHandler extends DefaultHandler {

	private static final boolean TRACE;

	static {
		// Only the exact system property value "true" turns on printing of each start and end
		// path.
		TRACE = "true".equals(System.getProperty("xjx.trace"));
	}

	private Object modelObject;

	private LinkedList contextStack;

	private Locator locator;

	private DocumentTranslator documentTranslator;

	XJXDocumentHandler(DocumentTranslator documentTranslator)
			throws SAXException {
		ProtocolPackageManager.addProtocolPackage("modelobjects.util.protocol");
		this.documentTranslator = documentTranslator;
		contextStack = new LinkedList();
	}

	public Object getModelObject() {
		return modelObject;
	}

	public void startElement(String uri, String elementTypeName,
			String qualifiedElementName, Attributes attrs) throws SAXException {
		// Text seen before this tag belongs to the enclosing element, so it must be stored before
		// the new element is pushed.
		finishText();
		Element parent = topElement();
		Element element = new Element(elementTypeName, attrs);
		pushElement(element);
		ElementTranslator elementTranslator = documentTranslator
				.getElementTranslator(element.getElementTypeName(), element
						.getParseContext());
		if (TRACE) {
			System.out.println("startElement " + element.getParseContext());
		}
		if (elementTranslator == null) {
			System.out.println("!!!! WARNING: no handler for "
					+ element.getElementTypeName() + " in context "
					+ element.getParseContext());
			elementTranslator = defaultElementTranslator;
		}
		Object modelObject = null;
		try {
			modelObject = elementTranslator.startElement(element, parent);
		}
		catch (RuntimeException e) {
			System.out.println("XML PARSE ERROR");
			printPosition();
			e.printStackTrace();
			// A runtime failure in a translator is printed with its document position and aborts
			// the parse as a SAXException.
			throw new SAXException(e);
		}
		// A null result leaves the model object unset, so endElement may supply it instead.
		if (modelObject != null) {
			element.setModelObject(modelObject);
		}
	}

	public void endElement(String uri, String elementTypeName,
			String qualifiedElementName) throws SAXException {
		// This element's trailing text is stored before the pop, so its translator sees that text
		// as a #PCDATA child.
		finishText();
		Element element = topElement();
		ElementTranslator elementTranslator = documentTranslator
				.getElementTranslator(element.getElementTypeName(), element
						.getParseContext());
		if (TRACE) {
			System.out.println("  endElement " + element.getParseContext());
		}
		popElement();
		if (elementTranslator == null) {
			elementTranslator = defaultElementTranslator;
		}
		// After the pop, the top is the enclosing element; for the root element it is the nameless
		// node from startDocument.
		Element parent = topElement();
		Object modelObject = null;
		try {
			modelObject = elementTranslator.endElement(element, parent);
		}
		catch (RuntimeException e) {
			System.out.println("XML PARSE ERROR");
			printPosition();
			e.printStackTrace();
			throw new SAXException(e);
		}
		if (modelObject != null) {
			Object prevModel = element.getModelObject();
			// Start and end may each return null or the same object, but two distinct objects are
			// rejected; this is thrown outside the try, so it is not wrapped.
			if (prevModel != null && prevModel != modelObject) {
				throw new IllegalStateException(
						"different Objects returned by startElement and endElement");
			}
			element.setModelObject(modelObject);
		}
		if (parent != null) {
			parent.addChildElement(element);
		}
		// The parent keeps this node, but this node's children can only be reached during its own
		// endElement call.
		element.dropChildren();
	}

	public void characters(char[] buf, int start, int length) {
		try {
			addText(new String(buf, start, length));
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public void ignorableWhitespace(char[] buf, int start, int length) {
		//ignore
	}

	public void startDocument() {
		pushElement(new Element(null, new AttributesImpl()));
	}

	public void endDocument() {
		try {
			Element docRoot = popElement();
			// The root element was attached to the startDocument node; if no child is there,
			// get(0) throws and the process exits with status 1.
			Element resultChildElement = (Element) docRoot.getChildren().get(0);
			modelObject = resultChildElement.getModelObject();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public void warning(SAXParseException parseException) {
		printPosition();
		System.out.println("WARNING: " + parseException);
	}

	public void error(SAXParseException parseException) throws SAXException {
		printPosition();
		System.out.println("ERROR: " + parseException);
		// Recoverable errors, such as validity errors from a validating parser, also stop the
		// parse, while warnings only print.
		throw parseException;
	}

	public void fatalError(SAXParseException parseException)
			throws SAXException {
		printPosition();
		System.out.println("FATAL: " + parseException);
		throw parseException;
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
		super.setDocumentLocator(locator);
	}

	public void printPosition() {
		System.out.println(getLocationString());
	}

	public String getLocationString() {
		String locationString = null;
		if (locator != null) {
			String line = "line " + locator.getLineNumber();
			int colNum = locator.getColumnNumber();
			String col = colNum < 0 ? "" : ", column " + colNum;
			String source = locator.getSystemId() != null ? locator
					.getSystemId() : locator.getPublicId();
			// With neither a system id nor a public id, the result is null even though a locator
			// exists.
			if (source != null) {
				int cutoff = Math.max(source.lastIndexOf('/'), source
						.lastIndexOf('\\'));
				if (cutoff > 5) {
					source = "..." + source.substring(cutoff);
				}
				locationString = "In " + source + " at " + line + col;
			}
			return locationString;
		} else {
			return null;
		}
	}

	private void pushElement(Element elem) {
		Element top = contextStack.isEmpty() ? null : topElement();
		String prevContext = top == null ? null : top.getParseContext();
		String elemType = elem.getElementTypeName();
		// The nameless first node gets a null path, the root doc gets "doc", and its child item
		// gets "doc/item".
		String parseContext = prevContext == null ? elemType : prevContext
				+ "/" + elemType;
		elem.setParseContext(parseContext);
		contextStack.addFirst(elem);
	}

	private Element popElement() {
		return (Element) contextStack.removeFirst();
	}

	private Element topElement() {
		if (contextStack.isEmpty()) {
			return null;
		}
		return (Element) contextStack.get(0);
	}

	/*
	 * the following methods collect character data that lies inside an element
	 * without using markup. The trouble is that if newlines occur as whitespace
	 * (like blank lines or XML output formatting) the newlines need to be
	 * stripped off. Unfortunately this cannot be done using just the
	 * 'characters' call: we need to remember the characters so that we can
	 * deal with them when the next event happens.
	 */

	private boolean collectingText;

	/**
	 * Holds the current run of character data, which starts at the first characters call after an
	 * element event and ends at the next such event.
	 */
	private StringBuffer collectedText = new StringBuffer();

	/**
	 * call finishText on each start/endElement event
	 */
	private void finishText() {
		if (!collectingText)
			return;
		collectingText = false;
		int len = collectedText.length();
		if (len == 0)
			return;
		int lastNewline = -1;
		int lastNonWhitespace = -1;
		// Scans backwards to the last non-whitespace character, noting the latest newline after
		// it.
		for (int i = len - 1; i >= 0; i--) {
			char c = collectedText.charAt(i);
			if (c == '\n') {
				lastNewline = Math.max(lastNewline, i);
			} else if (!Character.isWhitespace(c)) {
				lastNonWhitespace = i;
				break;
			}
		}
		// Whitespace-only runs are discarded and set no content.
		if (lastNonWhitespace >= 0) {
			// For "hello \n  " the scan finds 'o' at 4 and a newline at 6, so the text is cut to
			// "hello \n"; "hi  " has no newline and becomes "hi".
			if (lastNewline > 0) {
				// trim off characters following the last newline
				collectedText.setLength(lastNewline + 1);
			} else {
				// no trailing newline: trim off trailing whitespace
				collectedText.setLength(lastNonWhitespace + 1);
			}
			topElement().setContent(collectedText.toString());
		}
		collectedText.setLength(0);
	}

	private void addText(String newText) {
		// Only the first chunk of a run loses its leading whitespace; if that chunk is all
		// whitespace, the next chunk is appended unstripped.
		if (!collectingText) {
			collectingText = true;
			int len = newText.length();
			int firstNonWhitespace = -1;
			for (int i = 0; i < len; i++) {
				char c = newText.charAt(i);
				if (!Character.isWhitespace(c)) {
					firstNonWhitespace = i;
					break;
				}
			}
			if (firstNonWhitespace >= 0) {
				if (firstNonWhitespace > 0) {
					collectedText.append(newText.substring(firstNonWhitespace));
				} else {
					collectedText.append(newText);
				}
			}
		} else {
			collectedText.append(newText);
		}
	}

	/**
	 * Used for any element for which the dispatcher finds no translator.
	 */
	private ElementTranslator defaultElementTranslator = new DefaultElementTranslator();

}
