/*
 * Tests DocumentTranslator, which reads a validating SAX parse and builds model objects through
 * ElementTranslators chosen by element name and parse-path context. Translators for doc, list and
 * item turn the sample into a list of upper-cased item texts plus the note. Elements without a
 * translator become nested token lists. Other tests check how contexts are matched and that
 * validation errors, malformed XML, translator exceptions and mismatched start and end objects all
 * stop the parse.
 */
package modelobjects.xjx;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DocumentTranslatorTest {

	/**
	 * The DTD is inline so the validating parser can check the document without a file; note
	 * allows mixed text with b and an optional kind attribute.
	 */
	static final String DTD = "<?xml version='1.0'?>\n<!DOCTYPE doc [\n"
			+ "<!ELEMENT doc (list, note?)>\n<!ELEMENT list (item*)>\n"
			+ "<!ELEMENT item (#PCDATA)>\n<!ELEMENT note (#PCDATA | b)*>\n"
			+ "<!ELEMENT b (#PCDATA)>\n<!ATTLIST note kind CDATA #IMPLIED>\n]>\n";

	static final String DOC = DTD + "<doc>\n  <list>\n    <item>one</item>\n"
			+ "    <item>  two\n  lines  \n    </item>\n  </list>\n"
			+ "  <note kind='k'>see <b>this</b></note>\n</doc>\n";

	/** Makes its list at the start and fills it from the item children at the end. */
	static class ListTranslator extends ElementTranslator {
		ListTranslator() {
			super("list", "");
		}

		/**
		 * The object returned here becomes the element's model object, which endElement reads
		 * back.
		 */
		public Object startElement(Element element, Element parent) {
			return new ArrayList();
		}

		public Object endElement(Element element, Element parent) {
			List list = (List) element.getModelObject();
			Iterator iter = element.getChildren("item").iterator();
			while (iter.hasNext()) {
				list.add(((Element) iter.next()).getModelObject());
			}
			// Returning null keeps the list made in startElement; the mismatch test shows that a
			// different non-null result is rejected.
			return null;
		}
	}

	static class ItemTranslator extends ElementTranslator {
		ItemTranslator(String context) {
			super("item", context);
		}

		public Object endElement(Element element, Element parent) {
			return element.getContent().toUpperCase();
		}
	}

	static class DocTranslator extends ElementTranslator {
		DocTranslator() {
			super("doc", "");
		}

		public Object endElement(Element element, Element parent) {
			// The root's result pairs the list's model object with note's token list.
			return Arrays.asList(element.getChild("list").getModelObject(), element
					.getChild("note").getModelObject());
		}
	}

	static Object translate(DocumentTranslator translator, String xml) throws Exception {
		// The true argument gives a validating parser, which the invalid-document test relies on.
		return translator.translateToModelObject(DocumentTranslator.getSAXParser(true),
				new InputSource(new StringReader(xml)));
	}

	static DocumentTranslator translators() {
		DocumentTranslator translator = new DocumentTranslator();
		translator.addElementTranslator(new DocTranslator());
		translator.addElementTranslator(new ListTranslator());
		// "list/item" matches the parse context doc/list/item because the context ends with it.
		translator.addElementTranslator(new ItemTranslator("list/item"));
		return translator;
	}

	@Test
	public void translatesAValidDocumentToItsRootModelObject() throws Exception {
		Object result = translate(translators(), DOC);
		// note and b have no translator and come out as token lists; text is trimmed at both
		// ends but keeps its last newline
		List note = Arrays.asList("<note", Arrays.asList("kind", "k"), ">", "see", Arrays
				.asList("<b", ">", "this", "</b>"), "</note>");
		assertEquals(Arrays.asList(Arrays.asList("ONE", "TWO\n  LINES  \n"), note), result);
	}

	@Test
	public void theLongestContextThatEndsTheParseContextWins() {
		DocumentTranslator translator = new DocumentTranslator();
		ElementTranslator other = new ItemTranslator("other/item");
		ElementTranslator inList = new ItemTranslator("list/item");
		ElementTranslator anyItem = new ItemTranslator("item");
		translator.addElementTranslator(other);
		translator.addElementTranslator(inList);
		// Only "list/item" is a suffix of "doc/list/item"; "other/item" is not.
		assertSame(inList, translator.getElementTranslator("item", "doc/list/item"));
		// No registered context ends "doc/item", and nothing is registered for list.
		assertNull(translator.getElementTranslator("item", "doc/item"));
		assertNull(translator.getElementTranslator("list", "doc/list"));
		translator.addElementTranslator(anyItem);
		// Both "item" and "list/item" end the context, and the longer one wins.
		assertSame(inList, translator.getElementTranslator("item", "doc/list/item"));
		assertSame(anyItem, translator.getElementTranslator("item", "doc/item"));
		translator.removeElementTranslator(inList);
		// Once the longer one is removed, the bare "item" context applies.
		assertSame(anyItem, translator.getElementTranslator("item", "doc/list/item"));
	}

	@Test
	public void invalidOrMalformedDocumentsStopTheParse() throws Exception {
		try {
			// The undeclared c element fails validation on the note's line, 17.
			translate(translators(), DOC.replace("<b>this</b>", "<c/>"));
			fail("c is not declared");
		} catch (SAXParseException e) {
			assertEquals(17, e.getLineNumber());
		}
		try {
			translate(translators(), DOC.replace("</list>", "</lst>"));
			fail("list is not closed");
		} catch (SAXParseException e) {
			assertEquals(16, e.getLineNumber());
		}
	}

	@Test
	public void translatorFailuresStopTheParse() throws Exception {
		DocumentTranslator failing = translators();
		// The full context "doc/list/item" is longer than "list/item", so this translator takes
		// over the item elements.
		failing.addElementTranslator(new ItemTranslator("doc/list/item") {
			public Object endElement(Element element, Element parent) {
				throw new IllegalArgumentException("bad item");
			}
		});
		try {
			translate(failing, DOC);
			fail("the item translator failed");
		} catch (SAXException e) {
			// The translator's exception reaches the caller wrapped in a SAXException and is
			// available through getException.
			assertTrue(e.getException() instanceof IllegalArgumentException);
		}

		DocumentTranslator twoObjects = translators();
		twoObjects.addElementTranslator(new ItemTranslator("doc/list/item") {
			// startElement gives "started" while the inherited endElement returns the upper-cased
			// text, so the two objects differ.
			public Object startElement(Element element, Element parent) {
				return "started";
			}
		});
		try {
			translate(twoObjects, DOC);
			fail("start and end gave different objects");
		} catch (IllegalStateException expected) {
		}
	}
}
