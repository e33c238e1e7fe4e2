package modelobjects.template;

import modelobjects.expr.EvaluationResult;
import modelobjects.expr.Expression;

/**
 * Expander for &lt;VARIABLE&gt; statements in a template.
 */
class VariableFragment extends TemplateFragment {

  VariableFragment(int startPos, int endPos, String varName, String varType, String sourceExprString, Expression sourceExpression) {
    super(startPos, endPos);
    this.varName = varName;
    this.varType = varType;
    this.sourceExprString = sourceExprString;
    this.sourceExpression = sourceExpression;
  }

  /**
   * Evaluate sourceExpression within the current template document's replacement
   * context. The resulting value is assigned to the variable named 'varName',
   * which is recorded first if it is not yet defined. Evaluation errors are
   * reported through the processor.
   * 
   * @param processor The TemplateProcessor instance that's applying the script
   *          templates to their replacement data context. The current
   *          replacement context may be determined by calling methods on
   *          'processor'.
   */
  void processFragment(TemplateProcessor processor) throws TemplateException {
    // Evaluates against the processor, so names resolve through variables first and then the
    // replacement data.
    EvaluationResult evalResult = sourceExpression.evaluate(processor, processor.getPostEvalConverter(), Expression.SCRIPT_EVAL);
    String message = "expr = '" + sourceExprString + "'";
    // An evaluation error is only reported. The variable is still assigned whatever value the
    // result holds.
    if (evalResult.getException() != null) {
      processor.reportError(this, evalResult.getException(), message);
    }

    Object objValue = evalResult.getValue();
    // The first occurrence pushes a new binding and type-checks it. Later occurrences of the same
    // name, compared ignoring case, overwrite the innermost binding without a type check.
    if (processor.isVariableDefined(varName) == false) {
      processor.recordVariable(this, varName, varType, objValue);
    } else {
      processor.setVariable(varName, objValue);
    }
  }

  /**
   * Answer the name of the variable whose value results from evaluating
   * sourceExpression.
   * 
   * @return the name of the variable whose value results from evaluating
   *         sourceExpression.
   */
  String getVarName() {
    return varName;
  }

  /**
   * Answer the type of the result object.
   * 
   * @return the type of the result object.
   */
  String getVarType() {
    return varType;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("<VARIABLE");
    // The range shows the inclusive source positions of the tag.
    buf.append("" + " [" + startPos + ".." + endPos + "] ");
    buf.append(varName);
    buf.append("=");
    buf.append("\'");
    buf.append(sourceExprString);
    buf.append("\'");
    if (varType != null) {
      buf.append(" TYPE=");
      buf.append('"' + varType + '"');
    }
    buf.append(">");

    return buf.toString();
  }

  private String varName;

  private String varType;

  private String sourceExprString;

  private Expression sourceExpression;
}
