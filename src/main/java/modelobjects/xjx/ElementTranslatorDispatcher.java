package modelobjects.xjx;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Maps an element type name to its translators, kept sorted by context length, shortest first.
 */
class ElementTranslatorDispatcher {

	private HashMap elementTypeMap;

	public ElementTranslatorDispatcher() {
		elementTypeMap = new HashMap();
	}

	public void addElementTranslator(ElementTranslator elementTranslator) {
		String elementTypeName = elementTranslator.getElementTypeName();
		TreeSet translators = (TreeSet) elementTypeMap.get(elementTypeName);
		if (translators == null) {
			// The TreeSet judges equality by the comparator, so translators with the same context
			// count as duplicates. add keeps the earlier one, and remove may drop a different one
			// with that context.
			translators = new TreeSet(pathLengthComparator);
			elementTypeMap.put(elementTypeName, translators);
		}
		translators.add(elementTranslator);
	}

	public void removeElementTranslator(ElementTranslator elementTranslator) {
		String elementTypeName = elementTranslator.getElementTypeName();
		TreeSet translators = (TreeSet) elementTypeMap.get(elementTypeName);
		if (translators != null) {
			translators.remove(elementTranslator);
		}
	}

	public ElementTranslator getElementTranslator(String elementTypeName,
			String translationContext) {

		// An unknown element type yields null, and the handler then falls back to its default.
		TreeSet translators = (TreeSet) elementTypeMap.get(elementTypeName);
		if (translators == null) {
			return null;
		}

		/*
		 * find the first translator in reverse comparator order (longest
		 * context first) whose translation context is a suffix of
		 * translationContext
		 */
		Iterator iter = translators.descendingIterator();
		while (iter.hasNext()) {
			ElementTranslator translator = (ElementTranslator) iter.next();
			// The longest matching context wins. For "doc/list/item", a translator with context
			// "list/item" is chosen over one with "item". The match is a plain string suffix, so
			// "b" also matches "doc/ab", and "" matches everything.
			if (translationContext.endsWith(translator.getContext())) {
				return translator;
			}
		}
		return null;
	}

	/*
	 * a comparator that sorts ElementTranslators in ascending order by length
	 * of translation context
	 */
	static Comparator pathLengthComparator = new PathLengthComparator();

	static class PathLengthComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			String s1 = ((ElementTranslator) o1).getContext();
			String s2 = ((ElementTranslator) o2).getContext();

			int lengthDiff = s1.length() - s2.length();
			if (lengthDiff == 0) {
				// Equal lengths are ordered by reverse string order, so only identical contexts
				// compare as 0.
				return s2.compareTo(s1);
			}
			return lengthDiff;
		}

		public boolean equals(Object obj) {
			return (obj instanceof PathLengthComparator);
		}
	}

}
