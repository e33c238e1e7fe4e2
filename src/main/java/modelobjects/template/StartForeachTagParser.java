/*
 * Recognizes a FOREACH tag at a source position, finds its closing '>' and builds a
 * StartForeachFragment from the tag's attributes. collectTagInfo fills four instance fields that
 * extractFragment reads straight afterwards, so it must run before the constructor call; it resets
 * them first, so values from an earlier tag do not carry over. An attribute named type (any case)
 * sets the element type, and any other named attribute sets the loop variable and its expression,
 * the last one winning. Attribute problems are printed to standard error and replaced by
 * placeholders instead of being thrown.
 */
package modelobjects.template;

import modelobjects.expr.Expression;

/** Processes the MTL tags: &lt;FOREACH>...&lt;/FOREACH> that denote a foreach
    loop in a template.  It parses the tag contents to find a variable name and 
    an expression. It creates a StartForeachFragment. */

class StartForeachTagParser extends TagParser {

  TemplateFragment extractFragment(TemplateParser parser, int startPos) {
    char[] source = parser.getTemplateSource();
    int sourceLen = source.length;
    
    if (!tagNameMatches(source, startPos, sourceLen, "FOREACH", "foreach"))
      return null;

    // Scanning starts after "<FOREACH", and quoted text is skipped so a '>' inside an expression
    // does not end the tag.
    int endPos = tagEndPos(startPos + tagStartLength, source, source.length);
    collectTagInfo(parser, source, startPos, endPos);

    return new StartForeachFragment 
        (startPos, endPos, varName, varType, exprString, expression);
  }

/** Records variable name and expression information */
  private void collectTagInfo(TemplateParser parser, char[] source, int startPos, int endPos) {
    varName = null;
    varType = null;
    exprString = null;
    expression = null;
    
    // skip "<FOREACH"
    String attributesString = new String(source, startPos + tagStartLength, endPos - startPos - tagStartLength); 
    // The attribute text excludes the tag name and the closing '>': for "<FOREACH x=a>" at
    // position 0, endPos is 12 and the text is " x=a".
    TagAttribute[] attributes = collectAttributes(attributesString, source, startPos);

    int n=attributes.length;
    for (int i=0; i < n; i++) {
      String attrName = attributes[i].getAttrName();
      String attrValue = attributes[i].getAttrValue();
      if (attrName.equalsIgnoreCase("type"))
        varType = attrValue;
      else
        if (!attrName.equals("")) {
          varName = attrName;
          // The template's top-level id is swapped for the processor's top-level constant.
          exprString =  attrValue.equals(parser.getTopLevelId()) ? TemplateProcessor.TOP_LEVEL_OBJ_ID : attrValue;
        }
        else {
          // Reached only for an unnamed attribute, such as a bare value in <FOREACH items>.
          System.err.println("Unrecognized <FOREACH> tag attibute: " + attrName + " on line " + TemplateParser.lineNumber(source, startPos)); 
        }
    }
    
    if (exprString == null) {
      System.err.println("No element variable defined in <FOREACH> tag at " + TemplateParser.lineNumber(source, startPos)); 
      // Placeholders keep the fragment constructible when no variable was named.
      varName = "<no-name>";
      exprString = "\"???\"";
    } else {
      // parse the expression part
      try {
        expression = parser.getExpressionParser().parse(exprString); 
      } catch (Exception e) {
        System.err.println("Syntax error in <FOREACH> expression: '" + exprString + "' on line " + TemplateParser.lineNumber(source, startPos)); 
      }
    }
    
    // Also reached when no variable was named, because expression was never parsed.
    if (expression == null)   // error during expression parse
      expression = parser.getExpressionParser().parse("\"???\"");    // use a dummy expression
  }

  static final String tagStart = "<FOREACH";   
  static final int tagStartLength = tagStart.length();

  private transient String varName;
  private transient String varType;
  private transient String exprString;
  private transient Expression expression;

}
