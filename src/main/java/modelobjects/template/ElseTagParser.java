/*
 * Recognizes an ELSE tag at a given template position and returns an ElseFragment covering it, or
 * null when the tag there is not ELSE. The text between the tag name and endPos is split into
 * attributes. ELSE takes none, so each one found is reported to standard error with its line
 * number. The fragment is still returned.
 */
package modelobjects.template;

class ElseTagParser extends TagParser {

    TemplateFragment extractFragment(TemplateParser parser, int startPos) {
        char[] source = parser.getTemplateSource();
        int sourceLen = source.length;
        if (!tagNameMatches(source, startPos, sourceLen, "ELSE", "else")) {
            return null;
        }
        // Isolate the "<ELSE ....>" portion.
        int endPos = tagEndPos(startPos + tagStartLength,  source, source.length);
        collectTagInfo(source, startPos, endPos);
        return new ElseFragment(startPos, endPos);
    }


    private void collectTagInfo(char[] source, int startPos, int endPos) {
        // The attribute text runs from just after the five characters of "<ELSE" up to endPos,
        // exclusive: a tag at 10 with endPos 16 yields the single char at 15.
        String attributesString = new String(source,startPos + tagStartLength, endPos - startPos - tagStartLength);
        TagAttribute[] attributes = collectAttributes(attributesString, source, startPos);
        int n = attributes.length;
        for (int i = 0; i < n; i++) {
            String attrName = attributes[i].getAttrName();
            attributes[i].getAttrValue();
            // Every attribute is reported, since no ELSE attribute is recognized.
            System.err.println("Unrecognized <ELSE> attibute: " + attrName + " on line " + TemplateParser.lineNumber(source, startPos));
        }
    }


    private static final String tagStart = "<ELSE";
    private static final int tagStartLength = tagStart.length();
}
