package modelobjects.xjx;

/**
 * Makes the model object of one element type. A translator is registered with a
 * DocumentTranslator under its element type name and context, and is called when an element it
 * matches starts and when it ends.
 */
public abstract class ElementTranslator {

	private String elementTypeName;

	private String context;

	private DocumentTranslator documentTranslator;

	/**
	 * A translator for no particular element type in any context, such as the default one.
	 */
	protected ElementTranslator() {
		this(null, "");
	}

	/**
	 * @param context
	 *            the suffix of the parse context the translator applies in, e.g. "list/item",
	 *            or "" for any
	 */
	protected ElementTranslator(String elementTypeName, String context) {
		this.elementTypeName = elementTypeName;
		this.context = context;
	}

	public String getElementTypeName() {
		return elementTypeName;
	}

	public String getContext() {
		return context;
	}

	public DocumentTranslator getDocumentTranslator() {
		return documentTranslator;
	}

	public void setDocumentTranslator(DocumentTranslator documentTranslator) {
		this.documentTranslator = documentTranslator;
	}

	/**
	 * Called when the element starts, before its content and children are known.
	 * 
	 * @return the element's model object, or null for none yet
	 */
	public Object startElement(Element element, Element parent) {
		return null;
	}

	/**
	 * Called when the element ends, with its content and children.
	 * 
	 * @return the element's model object, or null to keep the one from startElement
	 */
	public Object endElement(Element element, Element parent) {
		return null;
	}

}
