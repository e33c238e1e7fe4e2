package modelobjects.template;

import modelobjects.expr.Expression;

/** Processes the ROADML tags: &lt;SUBST>...&lt;/SUBST>.  Such tags contain a variable reference or expression. It
    creates a SubstFragment to represent it in the template. */

class SubstTagParser extends TagParser {

  TemplateFragment extractFragment(TemplateParser parser, int startPos) {
    char[] source = parser.getTemplateSource();
    int sourceLen = source.length;
    if (!tagNameMatches(source, startPos, sourceLen, "SUBST", "subst")) 
      return null;
    
    int endPos = tagEndPos(startPos + tagStartLength, source, sourceLen);
    // An unterminated tag produces no fragment and returns null, just as a non-matching tag does.
    if (endPos == -1) {
      System.err.println("unterminated <SUBST> tag on line " + TemplateParser.lineNumber(source, startPos));
      return null;
    }

    // For "<SUBST .../>" the trailing '/' is excluded from the attribute text; otherwise the
    // tokenizer would see it as a stray token and report an error.
    if (source[endPos-1] == '/')    // empty tag of the form <SUBST .../>
      collectTagInfo(parser, source, startPos, endPos - 1);    
    else
      collectTagInfo(parser, source, startPos, endPos);


    // collect optional default value
    
    // look for end tag if an 'empty' tag wasn't seen
    if (source[endPos-1] != '/') {
      // Each successive '<' is tested until one opens </SUBST>. Any other tags in between become
      // part of the default text.
      int endTagStartPos = nextTagPos(endPos + 1, source, source.length);
      while (endTagStartPos != -1 && !isEndSubstTag(source, endTagStartPos)) {
        endTagStartPos = nextTagPos(endTagStartPos + 1, source, source.length);
      }
      // Without </SUBST>, defaultValue stays null and endPos stays at the start tag. Otherwise,
      // with '>' at 20 and </SUBST> at 26, the default is the 5 characters 21..25, and endPos
      // moves to the closing tag's '>'.
      if (endTagStartPos == -1) {
        System.err.println("No matching </SUBST> tag for <SUBST> tag on line " + TemplateParser.lineNumber(source, startPos));
      }
      else {
        // record default value as string between start and end tags
        defaultValue = new String(source, endPos + 1, endTagStartPos - (endPos + 1));
        // set endPos to end of closing tag
        endPos = tagEndPos(endTagStartPos + 1, source, source.length);
        if (endPos == -1) {
          System.err.println("unterminated </SUBST> tag on line " + TemplateParser.lineNumber(source, endTagStartPos));
          return null;
        }
      }
    }
    
    return new SubstFragment (startPos , endPos , exprString, expression, defaultValue);
  }

  
/** Records expression and default information */
  private void collectTagInfo(TemplateParser parser, char[] source, int startPos, int endPos) {
    exprString = null;
    expression = null;
    // defaultValue is cleared here and set only afterwards by extractFragment.
    defaultValue = null;
    
   // skip "<SUBST"
    String attributesString = new String(source, startPos + tagStartLength, endPos - startPos - tagStartLength); 
    TagAttribute[] attributes = collectAttributes(attributesString, source, startPos);

    int n=attributes.length;
    for (int i=0; i < n; i++) {
      String attrName = attributes[i].getAttrName();
      String attrValue = attributes[i].getAttrValue();
      // An unnamed attribute and VALUE are treated alike. If both are given, the last one wins.
      if (attrName.equals("") || attrName.equalsIgnoreCase("value"))
          exprString = attrValue.equals(parser.getTopLevelId()) ? TemplateProcessor.TOP_LEVEL_OBJ_ID : attrValue;
        else {
          System.err.println("Unrecognized <SUBST> attibute: " + attrName + " on line " + TemplateParser.lineNumber(source, startPos)); 
        }
    }
    
    if (exprString == null) {
      System.err.println("Missing VALUE attribute in <SUBST> tag at " + TemplateParser.lineNumber(source, startPos)); 
      exprString = "\"???\"";
    } else {
      // parse the expression part
      try {
        expression = parser.getExpressionParser().parse(exprString); 
      } catch (Exception e) {
        System.err.println("Syntax error in <SUBST> expression: '" + exprString + "' on line " + TemplateParser.lineNumber(source, startPos)); 
      }
    }
    
   if (expression == null)   // error during expression parse
      expression = parser.getExpressionParser().parse("\"???\"");    // use a dummy expression
  }
  
  private boolean isEndSubstTag(char[] source, int startPos) {
    // The name starts with '/' because tagNameMatches begins comparing just after the '<'.
    return tagNameMatches(source, startPos, source.length, "/SUBST", "/subst"); 
  }

  
  static final String tagStart = "<SUBST";   
  static final int tagStartLength = tagStart.length();
  
  private Expression expression;
  private String exprString;  // recorded for error messages
  private String defaultValue;
}
