/*
 * Recognizes a closing IF tag at a given template position and returns an EndIfFragment covering
 * it, or null when the tag there is not /IF. Any attributes found between the tag name and endPos
 * are reported to standard error with the line number, since this tag accepts none. The fragment
 * is returned even when attributes are present.
 */
package modelobjects.template;

class EndIfTagParser extends TagParser {

    TemplateFragment extractFragment(TemplateParser parser, int startPos) {
        char[] source = parser.getTemplateSource();
        int sourceLen = source.length;
        if (! tagNameMatches(source, startPos, sourceLen, "/IF", "/if")) {
            return null;
        }
        // Isolate the "</IF ....>" portion.
        int endPos = tagEndPos(startPos + tagStartLength,  source, source.length);
        collectTagInfo(source, startPos, endPos);
        return new EndIfFragment(startPos, endPos);
    }


    private void collectTagInfo(char[] source, int startPos, int endPos) {
        // Skips the four characters of "</IF"; a tag at 20 with endPos 25 gives attribute text at
        // 24.
        String attributesString = new String(source,startPos + tagStartLength, endPos - startPos - tagStartLength);
        TagAttribute[] attributes = collectAttributes(attributesString, source, startPos);
        int n = attributes.length;
        for (int i = 0; i < n; i++) {
            String attrName = attributes[i].getAttrName();
            attributes[i].getAttrValue();
            System.err.println("Unrecognized </IF> attibute: " + attrName + " on line " + TemplateParser.lineNumber(source, startPos));
        }
    }


    static final String tagStart = "</IF";
    static final int tagStartLength = tagStart.length();
}
