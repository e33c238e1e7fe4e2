/*
 * Acts as the fallback translator for elements that no registered translator matches, turning each
 * element into a flat list that mirrors its markup. For <a x="1">hi</a> the list is ["<a", ["x",
 * "1"], ">", "hi", "</a>"], where "hi" comes from the element's #PCDATA child.
 */
package modelobjects.xjx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class DefaultElementTranslator extends ElementTranslator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see modelobjects.xjx.ElementTranslator#endElement(modelobjects.xjx.Element,
	 *      modelobjects.xjx.Element)
	 */
	@Override
	public Object endElement(Element element, Element parent) {
		String elementTypeName = element.getElementTypeName();
		Attributes attrs = element.getAttributes();
		List childNodes = element.getChildren();
		String contentString = element.getContent();

		ArrayList result = new ArrayList();

		result.add("<" + elementTypeName);
		int n = attrs.getLength();
		for (int i = 0; i < n; i++) {
			// Attributes use their local name, so any prefix is dropped, and each one becomes a
			// nested two-item list.
			result.add(pair(attrs.getLocalName(i), attrs.getValue(i)));
		}
		result.add(">");
		if (childNodes.size() != 0) {
			Iterator iter = childNodes.iterator(); 
			while (iter.hasNext()) {
				// Each child contributes the model object it has already been given, in document
				// order, so nested elements appear as nested lists.
				result.add(((Element) iter.next()).getModelObject());
			}
		} else if (contentString != null) {
			result.add(contentString);
		}
		result.add("</" + elementTypeName + ">");
		
		return result;
	}

	/**
	 * @return a two-element list holding name and value
	 */
	private List pair(String name, Object value) {
		ArrayList result = new ArrayList();
		result.add(name);
		result.add(value);
		return result;
	}

}
