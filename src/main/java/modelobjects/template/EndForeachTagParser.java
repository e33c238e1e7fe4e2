/*
 * Recognizes a closing FOREACH tag at a given template position and returns an EndForeachFragment
 * covering it, or null when the tag there is not /FOREACH. The attribute text after the tag name
 * is collected only to be reported, because this tag accepts none. Each attribute produces one
 * standard-error line with the source line number, and parsing goes on.
 */
package modelobjects.template;

class EndForeachTagParser extends TagParser {

    TemplateFragment extractFragment(TemplateParser parser, int startPos) {
        char[] source = parser.getTemplateSource();
        int sourceLen = source.length;
        if (!tagNameMatches(source, startPos, sourceLen, "/FOREACH", "/foreach")) {
            return null;
        }
        // Isolate the "</FOREACH ....>" portion.
        int endPos = tagEndPos(startPos + tagStartLength,  source, source.length);
        collectTagInfo(source, startPos, endPos);
        return new EndForeachFragment(startPos, endPos);
    }


    private void collectTagInfo(char[] source, int startPos, int endPos) {
        // Skips the nine characters of "</FOREACH"; for a tag at 0 with endPos 12, this takes
        // chars 9 through 11.
        String attributesString = new String(source,startPos + tagStartLength, endPos - startPos - tagStartLength);
        TagAttribute[] attributes = collectAttributes(attributesString, source, startPos);
        int n = attributes.length;
        for (int i = 0; i < n; i++) {
            String attrName = attributes[i].getAttrName();
            attributes[i].getAttrValue();
            System.err.println("Unrecognized </FOREACH> attibute: " + attrName + " on line " + TemplateParser.lineNumber(source, startPos));
        }
    }


    /**
     * Its length, 9, sets where attribute text begins.
     */
    static final String tagStart = "</FOREACH";
    static final int tagStartLength = tagStart.length();
}
