/*
 * Parses the short substitution tag, '<' then '[', into a SubstFragment whose default value is
 * empty. The expression text runs from after the '[' up to the ']' that sits just before the tag
 * end. If the expression fails to parse, the error is printed and a literal "???" expression is
 * used instead.
 */
package modelobjects.template;

import modelobjects.expr.Expression;

/**
 * A Factory class used for parsing the short tag "<[this]> ".
 */
class ShortSubstTagParser extends TagParser {

    
    TemplateFragment extractFragment(
            TemplateParser parser,
            int startPos )
    {
        char[] source = parser.getTemplateSource();
        int sourceLen = source.length;
        // The char after startPos must exist in source, so startPos must be at least one before
        // the last index.
        if (source[startPos+1] != LSQUARE) {
            return null;
        }
        int endPos = tagEndPos(startPos, source, sourceLen);
        // A tag end not preceded by ']' is skipped, so the expression may itself contain '>', as
        // in a>b.
        while (endPos != -1 && source[endPos-1] != RSQUARE) {
            endPos = tagEndPos(endPos+1, source, sourceLen);
        }
        if (endPos == -1) {
            System.out.println("did not find end for short tag!");
            return null;
        }
        // For "<[a>b]>" at 0 with endPos 6, this reads 3 chars from 2, giving "a>b".
        String exprString = new String(source, startPos + 2, endPos - startPos - 3);
        String defaultValue="";
        Expression expression = null;
        try {
            expression = parser.getExpressionParser().parse(exprString);
        }
        catch (Exception e) {
            System.err.println("Error in subst expression: " + e);
            // A fragment is still produced, holding an expression for the string literal ???.
            expression = parser.getExpressionParser().parse("\"???\"");
        }
        return new SubstFragment(startPos, endPos, exprString, expression, defaultValue);
    }

    static private final char LSQUARE = '[';
    static private final char RSQUARE = ']';
}
