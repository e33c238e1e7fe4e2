package modelobjects.util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Simple superclass for use by objects that need to write themselves out as XML supports arbitrary attributes and PCDATA
 * content. For more complicated cases where the XML representation is structured, subclass it and override the
 * {@link #getChildren()} method.
 */
public class XmlWritable implements Serializable
{
    // constants used when writing out XML representation of objects.
    private static final char TAG_OPEN = '<';
    private static final char TAG_CLOSE = '>';
    private static final char FORWARD_SLASH = '/';
    private static final char DOUBLE_QUOTE = '"';
    private static final char SPACE = ' ';
    private static final char EQUALS = '=';

    private String elementName;
    private String pcdataContent;
    /**
     * A HashMap gives no fixed order, so attribute order in the output is not stable.
     */
    private Map attributes;
    /**
     * Stays null until the first addNamespaceAttribute, so readers must allow for null.
     */
    private List namespaceAttributes;
    private boolean allowsIndent;


    public XmlWritable(String elementName)
    {
        this(elementName, true);
    }

    public XmlWritable(String elementName, boolean allowsIndent)
    {
        this.elementName = elementName;
        this.allowsIndent = allowsIndent;
        attributes = new HashMap();
    }

    public String getElementName()
    {
        return elementName;
    }

    public void setElementName(String elementName)
    {
        this.elementName = elementName;
    }

    public Map getAttributes()
    {
        return attributes;
    }

    public String getAttribute(String attributeName)
    {
        return (String) attributes.get(attributeName);
    }

    public void setAttributes(Map attributes)
    {
        this.attributes = attributes;
    }

    public void setAttribute(String attributeName, String attributeValue)
    {
        // A null value removes the attribute instead of storing null.
        if (attributeValue != null)
        {
            attributes.put(attributeName, attributeValue);
        }
        else
        {
            attributes.remove(attributeName);
        }
    }

    /**
     * Returns a List of {@link NamespaceAttribute} objects. These will be output as attributes in the element, but
     * will not be put into the attribute Map.
     */
    public List getNamespaceAttributes()
    {
        return namespaceAttributes;
    }

    /**
     * Adds a namespace attribute to this element. This will be different than other attributes in:
     * <ul>
     * <li>It will output them before any other attributes.
     * <li>It will allow to add multiple namespace attributes.
     * <li>It will check to make sure the name is a valid namespace declaration attribute.
     * </ul>
     * 
     * @param attributeName
     *            name of the namespace declaration attribute. It must be either 'xmlns' or start with 'xmlns:', or an
     *            {@link IllegalArgumentException} will be thrown.
     * @param attributeValue
     *            the namespace declaration attribute value.
     */
    public void addNamespaceAttribute(String attributeName, String attributeValue)
    {
        if (namespaceAttributes == null)
        {
            namespaceAttributes = new ArrayList();
        }
        // The list is created before the name is checked, so a rejected call still leaves it
        // non-null.
        if (!(attributeName.equals("xmlns") || attributeName.startsWith("xmlns:")))
        {
            throw new IllegalArgumentException("namespace attribute names must start with 'xmlns'");
        }
        NamespaceAttribute namespaceAttr = new NamespaceAttribute(attributeName, attributeValue);
        namespaceAttributes.add(namespaceAttr);

    }

    public String getPCDataContent()
    {
        return pcdataContent;
    }

    public void setPCDataContent(String pcData)
    {
        this.pcdataContent = pcData;
    }

    /**
     * This class represents the children of the XML element as a list of {@link XmlWritable} objects. Subclasses can
     * override this method to modify what is actually output.
     * 
     * @return a List of the child elements.
     */
    public List getChildren()
    {
        return Collections.EMPTY_LIST;
    }

    /**
     * If <code>false</code>, then no line feed is printed before the closing tag of this element when it has
     * children. Otherwise, it behaves as in:
     * <pre>
     * &lt;foo&gt;
     *   &lt;bar/&gt;
     * &lt;/foo&gt;
     * </pre>
     * 
     * @return True or false. The default is 'true'.
     */
    public boolean getAllowsIndent()
    {
        return allowsIndent;
    }


    /**
     * If <code>false</code>, then no line feed is printed before the closing tag of this element when it has
     * children. Otherwise, it behaves as in:
     * 
     * <pre>
     *   &lt;foo&gt;
     *     &lt;bar/&gt;
     *   &lt;/foo&gt;
     * </pre>
     * 
     * @param allowsIndent
     *            <code>true</code> or <code>false</code>. The default is <code>true</code>.
     */
    public void setAllowsIndent(boolean allowsIndent)
    {
        this.allowsIndent = allowsIndent;
    }

    /**
     * Wraps the string in a CDATA section.
     * 
     * @param s
     * @return CDATA-wrapped String
     */
    public static String makeCDataTag(String s)
    {
        // s is inserted verbatim, so the caller must make sure it contains no "]]>".
        return new StringBuilder(64).append("<![CDATA[").append(s).append("]]>").toString();
    }

    /**
     * Writes this element as XML.
     * 
     * @param out
     *            - what to write it out to.
     */
    public void writeAsXML(PrintWriter out)
    {
        // Level 0 writes no leading line break. The trailing println ends the last line.
        writeAsXML(out, "  ", 0);
        out.println();
        out.flush();
    }

    /**
     * Writes this element as XML.
     * 
     * @param out
     *            - what to write it out to.
     * @param indentString
     *            a string used to indent beyond one level. for example "  " or "&#9;".
     */
    public void writeAsXML(PrintWriter out, String indentString)
    {
        writeAsXML(out, indentString, 0);
        out.println();
        out.flush();
    }

    /**
     * For recursing the write operation.
     */
    private void writeAsXML(PrintWriter out, String indentString, int indentLevel)
    {
        // Reads through the getters rather than the fields, so subclasses that override
        // getAttributes or getChildren, as ClassReference does, control what is written.
        List nsAttrs = getNamespaceAttributes();
        Map attributes = getAttributes();
        List children = getChildren();
        // A null or empty children list both count as no children, and an empty string counts as
        // no PCDATA.
        boolean hasChildren = (children != null && children.size() > 0);
        boolean hasPCData = (pcdataContent != null && pcdataContent.length() > 0);
        // lineLength tracks the current column for attribute wrapping. The +1 is for '<'. With
        // indent "  " at level 2 and element "foo", that is 4 + 3 + 1 = 8.
        int lineLength = this.startNewLine(out, indentString, indentLevel, false);
        lineLength += (this.elementName.length() + 1);

        out.print(TAG_OPEN);
        out.print(this.elementName);
        // Namespace declarations always come before ordinary attributes.
        if (nsAttrs != null)
        {
            int n = nsAttrs.size();
            for (int i = 0; i < n; i++)
            {
                NamespaceAttribute nsa = (NamespaceAttribute) nsAttrs.get(i);
                String attrName = nsa.getName();
                String attrValue = normalizeCData(nsa.getValue());
                lineLength = writeAttr(out, indentString, indentLevel, attrName, attrValue, lineLength);
            }
        }
        if (attributes != null)
        {
            Iterator attrs = attributes.entrySet().iterator();
            while (attrs.hasNext())
            {
                Map.Entry attr = (Map.Entry) attrs.next();
                String attrName = attr.getKey().toString();
                // Only the value is escaped, not the name. Every value must be non-null because
                // toString is called on it.
                String attrValue = normalizeCData(attr.getValue().toString());
                lineLength = writeAttr(out, indentString, indentLevel, attrName, attrValue, lineLength);
            }
        }
        // With no children and no PCDATA the element is written self-closing.
        if (!hasChildren && !hasPCData)
        {
            out.print(FORWARD_SLASH);
            out.print(TAG_CLOSE);
        }
        else
        {
            out.print(TAG_CLOSE);
            // Children take precedence, and PCDATA is not written when children exist.
            if (hasChildren)
            {
                Iterator childIterator = children.iterator();
                while (childIterator.hasNext())
                {
                    XmlWritable child = (XmlWritable) childIterator.next();
                    child.writeAsXML(out, indentString, indentLevel + 1);
                }
            }
            else if (hasPCData)
            {
                // Printed as is. makePCDataElement escapes or wraps it first, but setPCDataContent
                // does not.
                out.print(pcdataContent);
            }
            // The closing tag moves to its own line, at the element's level, only for indented
            // elements with children. PCDATA stays inline.
            if (allowsIndent && hasChildren)
            {
                this.startNewLine(out, indentString, indentLevel, true);
            }
            out.print(TAG_OPEN);
            out.print(FORWARD_SLASH);
            out.print(this.elementName);
            out.print(TAG_CLOSE);
        }
    }

    private int writeAttr(PrintWriter out, String indentString, int indentLevel, String attrName, String attrValue,
            int lineLength)
    {
        // Wrap when this attribute would reach column 75. Continuation lines sit three levels
        // deeper than the element: with indent "  " at level 1, they start at column 8.
        if (lineLength + attrName.length() + attrValue.length() >= 75)
        {
            this.startNewLine(out, indentString, indentLevel + 3, true);
            lineLength = indentString.length() * (indentLevel + 3);
        }
        else
        {
            out.print(SPACE);
        }
        // The 4 covers the leading space, '=' and the two quotes.
        lineLength += (attrName.length() + attrValue.length() + 4);
        out.print(new StringBuilder(64).append(attrName).append(EQUALS).append(DOUBLE_QUOTE).append(attrValue).append(
            DOUBLE_QUOTE).toString());
        return lineLength;
    }

    protected int startNewLine(PrintWriter out, String indentString, int indentLevel, boolean forceNewline)
    {
        // Level 0 gets no line break unless forced, so the output does not begin with a blank
        // line.
        if (forceNewline || indentLevel > 0)
        {
            out.println();
        }
        for(int i=0; i<indentLevel; i++)
        {
            out.print(indentString);
        }
        // Returns the column reached. For example, "  " at level 3 gives 6.
        return indentString.length() * indentLevel;
    }

    public static XmlWritable makePCDataElement(String xmlTag, String pcData)
    {
        return makePCDataElement(xmlTag, pcData, false);
    }

    public static XmlWritable makePCDataElement(String xmlTag, String pcData, boolean useCDataWrapper)
    {
        XmlWritable result = new XmlWritable(xmlTag)
        {
            public List getChildren()
            {
                return Collections.EMPTY_LIST;
            }
        };
        // CDATA keeps the text literal. Otherwise the special characters are entity-escaped.
        String content = useCDataWrapper ? makeCDataTag(pcData) : normalizeCData(pcData);
        result.setPCDataContent(content);
        return result;
    }

    public static XmlWritable makeEmptyContentElement(String xmlTag)
    {
        return new XmlWritable(xmlTag)
        {
            public List getChildren()
            {
                return Collections.EMPTY_LIST;
            }
        };
    }

    /**
     * Escapes the XML special characters and turns every other character outside printable ASCII
     * into a decimal reference, for example 'é' into "&#233;"; a control char other than tab,
     * newline and carriage return becomes "&#65533;".
     */
    public static String normalizeCData(String s)
    {
        int len = s.length();
        StringBuffer buf = new StringBuffer(len);
        for (int i = 0; i < len; ++i)
        {
            char c = s.charAt(i);
            switch (c)
            {
            // Tab, newline and carriage return stay literal even though they are below 32.
            case '\t':
            case '\n':
            case '\r':
                buf.append(c);
                break;

            case '&':
                buf.append("&amp;");
                break;

            case '\'':
                buf.append("&apos;");
                break;

            case '"':
                buf.append("&quot;");
                break;

            case '<':
                buf.append("&lt;");
                break;

            case '>':
                buf.append("&gt;");
                break;

            default:
                // XML 1.0 forbids the other chars below 32 even as references, so each becomes
                // U+FFFD. A surrogate pair is one reference to its code point, e.g. "&#128512;".
                int cp = (c < 32) ? 0xFFFD : s.codePointAt(i);
                if (cp >= 127)
                {
                    buf.append(new StringBuilder(8).append("&#").append(cp).append(";").toString());
                    i += Character.charCount(cp) - 1;
                }
                else
                {
                    buf.append(c);
                }
                break;
            }
        }
        return buf.toString();
    }


    /**
     * Represents a namespace attribute in an output XML element. This is used in {@link XmlWritable#writeAsXML(PrintWriter, String, int)}
     * to write special attributes for namespace qualifiers.
     * 
     */
    public static class NamespaceAttribute implements Serializable
    {
        private String name;
        private String value;

        /**
         * Creates a namespace attribute.
         * 
         * @param name
         *        namespace attribute name. Should be 'xmlns' or start with 'xmlns:'.
         * @param value
         *        namespace attribute value.
         */
        public NamespaceAttribute(String name, String value)
        {
            this.name = name;
            this.value = value;
        }


        /**
         * @return namespace attribute name.
         */
        public String getName()
        {
            return name;
        }


        /**
         * @return namespace attribute value.
         */
        public String getValue()
        {
            return value;
        }
    }
}
