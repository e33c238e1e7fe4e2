package modelobjects.template;

import modelobjects.expr.EvaluationResult;
import modelobjects.expr.Expression;

/** Represents the ROADML IF tags in a template. */

class StartIfFragment extends TemplateFragment {

  private int endFragIndex;    // index of matching EndIfFragment
  private int elseFragIndex;   // index of matching ElseFragment (or -1)
  private String exprString;
  private Expression expression;

/** Creates a new StartIfFragment object for the given start/end positions
 * (tag length) for he given expression info (string and AST).
 */
   StartIfFragment(int startPos, int endPos,
                   String exprString, Expression expression) {
    super(startPos, endPos);
    this.exprString = exprString;
    this.expression = expression;
    // -1 means no matching </IF> or ELSE; postParseAnalyze sets the real indices.
    endFragIndex = -1;                   // indicate that no endFrag
    elseFragIndex = -1;                  // no else fragment
  }

/** Returns the index in the fragment array of the EndIfFragment object matching this fragment. */

  int getEndFragIndex() {
    return endFragIndex;
  }

/** Used to set index of EndIfFragment object matching this object in the fragment array. */

  void setEndFragIndex(int index) {
    endFragIndex = index;
  }

/** Returns true if this fragment has a matching end fragment. */

  boolean hasMatchingEndTag() {
    if (endFragIndex  >= 0)
      return true;
    else
      return false;
  }


/** Returns the index in the fragment array of the ElseFragment object matching this fragment. */

  int getElseFragIndex() {
    return elseFragIndex;
  }

/** Used to set index of ElseFragment object matching this object in the fragment array. */

  void setElseFragIndex(int index) {
    elseFragIndex = index;
  }

/** Returns true if this fragment has a matching else fragment. */

  boolean hasMatchingElseTag() {
    if (elseFragIndex  >= 0)
      return true;
    else
      return false;
  }

/** 
 * Called when the template processor is about to process this fragment at run-time while
 * generating the output document.
 * Evaluates the expression and moves the processor past the matching ElseFragment or
 * EndIfFragment if the test fails.
 */

  void processFragment(TemplateProcessor tp) throws TemplateException {
    EvaluationResult evalResult = 
      expression.evaluate(tp, tp.getPostEvalConverter(), Expression.SCRIPT_EVAL);

    // An evaluation error is reported, but processing continues with whatever value was returned.
    if (evalResult.getException() != null) {
      String message = "expr = '" + expression.toString() + "'";
      tp.reportError(this, evalResult.getException(), message);
    }
    Object objValue = evalResult.getValue();
    boolean testVal;
    // Only null and Boolean.FALSE count as false. Every other value, such as 0 or an empty string,
    // counts as true.
    if (objValue == null || objValue.equals(Boolean.FALSE))
      testVal = false;
    else
      testVal = true;
     
    // On a true test the index is untouched and the body follows. On a false test processing
    // resumes just after ELSE if there is one, otherwise just after </IF>.
    if (testVal == false) {
      if (hasMatchingElseTag()) {
        // move past else fragment
        tp.setCurrentFragmentIndex(getElseFragIndex() + 1);
      }
      else {
        // With neither ELSE nor </IF> matched, a false test leaves the index unchanged, so the
        // body is still processed.
        if (hasMatchingEndTag())
          // move past end fragment
          tp.setCurrentFragmentIndex(getEndFragIndex() + 1);
      }
    }
  }

/** For debug purposes. */
  public String toString() {
    StringBuffer buf = new StringBuffer("<IF");
    buf.append(" [" + startPos + ".." + endPos + "]");
    buf.append(" TEST=");
    buf.append("'");
    buf.append(expression);
    buf.append("'");
    buf.append(">");
    return buf.toString();
  }

/** 
 * Called as soon as the template has been parsed. 
 * Allows a fragment to do any minor book-keeping it might need. 
 */

  void postParseAnalyze(char[] templateSource, TemplateFragment[] parsedTemplate, int fragmentIndex) {
    // look for matching end tag
    int templateLength = parsedTemplate.length;
    // Nesting counts IF tags from this one, which makes it 1 immediately. An ELSE is taken only at
    // level 1, so ELSE tags of nested IFs are ignored. If several appear at level 1, the last one
    // wins.
    int nesting = 0;
    
    // get the next tag of interest
    for (int i = fragmentIndex; i < templateLength; i++) {
      TemplateFragment frag = parsedTemplate[i];
      if (frag instanceof StartIfFragment) {
        nesting++;
      }
      if (frag instanceof ElseFragment && nesting == 1) {
        // match at current nesting level
        setElseFragIndex(i);
      }
      if (frag instanceof EndIfFragment) {
        nesting--;
        if (nesting == 0) {
          // The matching ELSE is told where </IF> is, so it can find the end of this IF block.
          if (hasMatchingElseTag()) {
            // set end tag for matching ElseFragment
            ElseFragment elseFrag = (ElseFragment) parsedTemplate[elseFragIndex];
            elseFrag.setEndFragIndex(i);
          }
          setEndFragIndex(i);
          return;
        }
      }
    }
    
    // endFragIndex stays -1 here, but an ELSE found on the way remains recorded.
    System.err.println(
      "Warning: missing </IF> tag for <IF...> tag on line " +
       TemplateParser.lineNumber(templateSource, startPos));  
  }
}
