package modelobjects.template;

import modelobjects.expr.EvaluationResult;
import modelobjects.expr.Expression;

/** Represents a &lt;SUBST> HTML tag (e.g., &lt;SUBST value="myVar">) within an MTL template. */

class SubstFragment extends TemplateFragment {

  private String exprString;
  private Expression expression;
  private String defaultValue; // default value to write out if evalutation value is null

/** Creates a new SubstFragment object with the given start/end positions
 * and expression, exprString.
 */
  SubstFragment(int startPos, int endPos, String exprString, Expression expression, String defaultValue) {
    super(startPos, endPos);
    this.exprString = exprString;
    this.expression = expression;
    this.defaultValue = defaultValue;
  }

/** Always return false as the tag is an "inline" tag as opposed to a "block" tag.*/

  boolean ignorePrecedingWhitespace() {
    // SUBST is inline, so whitespace before it is kept in the output.
    return false;
  }

/** 
 * Called when the template processor is about to process this fragment at run-time while
 * generating the output document.
 * Evaluates the expression and writes it out to the current ouput stream.
 */

  void processFragment(TemplateProcessor tp) throws TemplateException {     
    EvaluationResult evalResult = 
        expression.evaluate(tp, tp.getPostEvalConverter(), Expression.SCRIPT_EVAL);

    // An evaluation error is reported, but the returned value is still written.
    if (evalResult.getException() != null) {
      String message = "expr = '" + expression.toString() + "'";
      tp.reportError(this, evalResult.getException(), message);
    }
    Object objValue = evalResult.getValue();

    // A non-null value is written with toString. A null value writes the default text if there is
    // one, otherwise nothing.
    if (objValue != null)
      tp.writeString(objValue.toString());
    else
      if (defaultValue != null)
        tp.writeString(defaultValue);
  }
  
/** For debug purposes. */
  public String toString() {
    StringBuffer buf = new StringBuffer("<SUBST");
    buf.append(" [" + startPos + ".." + endPos +"] ");
    buf.append("'");
    buf.append(expression);
    buf.append("'");
    buf.append(">");
    if (defaultValue != null)
     buf.append(defaultValue);
    buf.append("</SUBST>");
    return buf.toString();
  }
}
