/*
 * Recognizes an IF tag, finds its closing '>' and builds a StartIfFragment from one test
 * expression. collectTagInfo sets the exprString and expression fields that extractFragment reads
 * right after, clearing them first so a reused parser does not keep a previous tag's values.
 * Missing or unparsable expressions are reported on standard error and replaced by a dummy
 * string-literal expression, so the template still parses.
 */
package modelobjects.template;

import modelobjects.expr.Expression;

/** Processes the MTL tags: &lt;IF>...&lt;/IF> that denote an (optional) segment in a
    template.  It parses the tag contents to find the expression. It creates a
    StartIfFragment. */

class StartIfTagParser extends TagParser {

  TemplateFragment extractFragment(TemplateParser parser, int startPos) {
    char[] source = parser.getTemplateSource();
    int sourceLen = source.length;
    
    // The name must be followed by a non-alphanumeric character, so "<IFRAME" is not taken as an
    // IF tag.
    if (!tagNameMatches(source, startPos, sourceLen, "IF", "if")) 
      return null;

    int endPos = tagEndPos(startPos + tagStartLength, source, source.length);
    collectTagInfo(parser, source, startPos, endPos);
    return new StartIfFragment (startPos, endPos, exprString, expression);
  }
 
/** Records expression information */
  private void collectTagInfo(TemplateParser parser, char[] source, int startPos, int endPos) {
    exprString = null;
    expression = null;
    
    // skip "<IF"
    String attributesString = new String(source, startPos + tagStartLength, endPos - startPos - tagStartLength); 
    TagAttribute[] attributes = collectAttributes(attributesString, source, startPos);

    int n=attributes.length;
    for (int i=0; i < n; i++) {
      String attrName = attributes[i].getAttrName();
      String attrValue = attributes[i].getAttrValue();
      // Both <IF "x"> and <IF test="x"> set the expression; a later match replaces an earlier one.
      if (attrName.equals("") || attrName.equalsIgnoreCase("test"))
        exprString = attrValue.equals(parser.getTopLevelId()) ? TemplateProcessor.TOP_LEVEL_OBJ_ID : attrValue;
      else
        System.err.println("Unrecognized <IF> tag attibute: " + attrName + " on line " + TemplateParser.lineNumber(source, startPos)); 
    }

    if (exprString == null) {
      System.err.println("Missing TEST attribute in <IF> tag at " + TemplateParser.lineNumber(source, startPos)); 
      exprString = "\"???\"";
    } else {
      // parse the expression part
      try {
        expression = parser.getExpressionParser().parse(exprString); 
      } catch (Exception e) {
        System.err.println("Syntax error in <IF> expression: '" + exprString + "' on line " + TemplateParser.lineNumber(source, startPos)); 
      }
    }

    // Covers both a failed parse and a missing TEST attribute.
    if (expression == null)   // error during expression parse
      expression = parser.getExpressionParser().parse("\"???\"");    // use a dummy expression
  }

  static final String tagStart = "<IF";   
  static final int tagStartLength = tagStart.length();
  
  private String exprString;
  private Expression expression;
}
