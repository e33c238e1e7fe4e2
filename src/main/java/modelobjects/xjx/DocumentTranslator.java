/*
 * Turns an XML document into an object tree by running a SAX parse whose handler asks, for each
 * element, for the translator registered under that element name whose context best suffixes the
 * element's path. Each translate call builds a fresh handler, so no parse state is shared between
 * calls. Each call returns the model object built for the document's root element.
 */
package modelobjects.xjx;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentTranslator {

	private ElementTranslatorDispatcher elementDispatcher;

	public DocumentTranslator() {
		elementDispatcher = new ElementTranslatorDispatcher();
	}

	public void addElementTranslator(ElementTranslator elementTranslator) {
		elementDispatcher.addElementTranslator(elementTranslator);
		// Gives the translator a reference back to this object; removing the translator does not
		// clear it.
		elementTranslator.setDocumentTranslator(this);
	}

	public void removeElementTranslator(ElementTranslator elementTranslator) {
		elementDispatcher.removeElementTranslator(elementTranslator);
	}

	public Object translateToModelObject(SAXParser saxParser,
			InputSource xmlInput) throws SAXException, IOException {
		XJXDocumentHandler handler = new XJXDocumentHandler(this);
		saxParser.parse(xmlInput, handler);
		return handler.getModelObject();
	}

	public Object translateToModelObject(SAXParser saxParser, File xmlInputFile)
			throws SAXException, IOException {
		XJXDocumentHandler handler = new XJXDocumentHandler(this);
		saxParser.parse(xmlInputFile, handler);
		return handler.getModelObject();
	}

	public ElementTranslator getElementTranslator(String elementTypeName,
			String parseContext) {
		return elementDispatcher.getElementTranslator(elementTypeName,
				parseContext);
	}

	public static SAXParser getSAXParser(boolean validating)
			throws ParserConfigurationException, SAXException {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setValidating(validating);
		// With namespace awareness, the handler receives local names as element type names, and
		// translators are matched on those names.
		saxParserFactory.setNamespaceAware(true); 
		// do not resolve external general or parameter entities
		saxParserFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		// If the factory does not recognize one of these feature names, setFeature throws a
		// SAXException subclass and no parser is returned.
		saxParserFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		// a non-validating parser does not need to load the external DTD
		saxParserFactory.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);
		return saxParserFactory.newSAXParser();
	}

	public static void main(String[] args) {
		try {
			// Builds a file: URI from the absolute path of the first argument, with separators
			// turned into '/', so C:\d\x.xml becomes file:C:/d/x.xml.
			String fileUriPath = new File(args[0]).getAbsolutePath().replace(
					File.separatorChar, '/');
			InputSource xmlInput = new InputSource("file:" + fileUriPath);
			SAXParser saxParser = getSAXParser(true);
			System.out.println("isValidating = " + saxParser.isValidating());
			DocumentTranslator docTranslator = new DocumentTranslator();
			// No translators are registered, so every element falls back to the default translator
			// and prints a warning; the result is discarded.
			docTranslator.translateToModelObject(saxParser, xmlInput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exits with status 0 even when translation threw.
		System.exit(0);
	}

}
