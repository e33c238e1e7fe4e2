package modelobjects.template;

import modelobjects.expr.Expression;

/**
 * &lt;VARIABLE&gt; tag parser for template processing.
 */
class VariableTagParser extends TagParser {

  /**
   * Try to extract a VariableFragment for a &lt;VARIABLE foo=xxx&gt;
   * tag starting at startPos.
   * 
   * @param parser The template parser to which this TagParser is attached. This
   *          method will definitely make use of things like the source and the
   *          Expression parser.
   * @param startPos The position in the template document of the '<' character
   *          in a potential '<VARIABLE ...>' tag.
   * @return a VariableFragment for the tag, if startPos indeed identifies a
   *         '<VARIABLE ...>' tag, or null otherwise.
   */
  TemplateFragment extractFragment(TemplateParser parser, int startPos) {
    // Check for our special tag.
    char[] source = parser.getTemplateSource();
    int sourceLen = source.length;
    // Only the all-upper and all-lower spellings of the tag name are accepted.
    if (!tagNameMatches(source, startPos, sourceLen, "VARIABLE", "variable")) {
      return null;
    }
    // Searches for the closing '>' after the tag name. endPos is that character's position.
    int endPos = tagEndPos(startPos + tagStartLength, source, source.length);
    // Results are passed through instance fields and read right after, so one instance must not
    // parse two tags at the same time.
    collectTagInfo(parser, source, startPos, endPos);
    return new VariableFragment(startPos, endPos, varName, varType, exprString, expression);
  }

  /**
   * Collect the 'attributes' from the current tag. A 'name' attribute names
   * the variable, a 'type' attribute gives its expected type, and any other
   * attribute names the variable with an expression, parsed according to the
   * syntax specified by class Expression, for its initial value.
   * 
   * @param parser The template parser to which this TagParser is attached.
   * @param source The raw character array holding the complete source template.
   * @param startPos The position in the template document of the '<' character
   *          in a potential '<VARIABLE ...>' tag.
   * @param endPos The position in the template document of the '>' char
   *          terminating the '<VARIABLE ...>' tag.
   */
  private void collectTagInfo(TemplateParser parser, char[] source, int startPos, int endPos) {
    // These are reset so that values from a previous tag cannot carry over.
    varName = null;
    exprString = null;
    expression = null;
    varType = null;

    // This is the text between the tag name and '>'. For "<VARIABLE x=y>" at position 0, endPos is
    // 13 and the text is " x=y" (start 9, length 4).
    String attributesString = new String(source, startPos + tagStartLength, endPos - startPos - tagStartLength);

    TagAttribute[] attributes = collectAttributes(attributesString, source, startPos);
    int n = attributes.length;
    for (int i = 0; i < n; ++i) {
      String attrName = attributes[i].getAttrName();
      String attrValue = attributes[i].getAttrValue();
      if (attrName.equalsIgnoreCase("name")) {
        // With a NAME attribute, the expression is the name itself, so the variable is initialised
        // from the same-named property or variable.
        varName = attrValue;
        exprString = varName;
      }

      else if (attrName.equalsIgnoreCase("type")) {
        varType = attrValue;
      }

      // An attribute with an empty name is reported as unrecognized.
      else if (attrName.equals("")) {
        System.err.println("Unrecognized <VARIABLE> attibute: " + attrName + "=" + attrValue + " on line "
            + TemplateParser.lineNumber(source, startPos));
      }

      // Otherwise we will assume that the attibute name is actually the
      // name of the implicit script language variable that's the target
      // of this VariableFragment, and the attribute value is an expression
      // for its initial value.
      // Note: the special name of the top-level (enclosing) object is
      // substituted
      // on the RHS of the expression.
      else {
        // Any other attribute both names the variable and gives its expression. A later attribute
        // replaces values from an earlier one.
        varName = attrName;
        exprString = attrValue;
        // Only an exact, case-sensitive match of the whole expression with the parser's top-level
        // id is rewritten.
        if (exprString.equals(parser.getTopLevelId())) {
          exprString = TemplateProcessor.TOP_LEVEL_OBJ_ID;
        }
      }
    }

    if (varName == null) {
      System.err.println("No NAME specified for <VARIABLE> tag on line "
          + TemplateParser.lineNumber(source, startPos));
      // The fallback name still yields a fragment, so the tag is not emitted as literal text.
      varName = "<no-name>";
    }

    if (exprString == null) {
      // A missing expression evaluates the text "null".
      exprString = "null";
    }
    try {
      expression = parser.getExpressionParser().parse(exprString);
    } catch (Exception e) {
      System.err.println("Error in <VARIABLE> init expression on line "
          + TemplateParser.lineNumber(source, startPos) + ": " + e);
      // This placeholder parse is outside the try. If it throws, getNextFragment catches the
      // exception and skips the tag.
      expression = parser.getExpressionParser().parse("\"???\"");
    }
  }

  static final String tagStart = "<VARIABLE"; //$NON-NLS-1$

  static final int tagStartLength = tagStart.length();

  private transient String varName;

  private transient String varType;

  private transient String exprString;

  private transient Expression expression;
}
