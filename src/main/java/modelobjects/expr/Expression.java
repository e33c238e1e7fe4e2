package modelobjects.expr;

import java.io.Serializable;

import modelobjects.util.Lexer;

/**
 * Base class of the nodes of a parsed expression tree.  A tree is
 * evaluated against a root object, from which all symbolic references
 * start, under one of two evaluation rules.
 */
public abstract class Expression implements Serializable {

	/**
	 * evaluation rule following strict Java semantics
	 */
	public static final int JAVA_EVAL = 0;

	/**
	 * looser evaluation rule for scripts and templates
	 */
	public static final int SCRIPT_EVAL = 1;

	/**
	 * evaluate the expression tree rooted at this node in the context of
	 * 'rootObject', passing the result through 'cvtr' if there is one
	 */
	public Object eval(Object rootObject, PostEvalConverter cvtr, int rule) throws Exception {
		Object value = eval1(rootObject, cvtr, rule);
		return cvtr == null ? value : cvtr.postEvalConvert(value);
	}

	/**
	 * evaluate the expression without a post-evaluation converter
	 */
	public Object eval(Object rootObject, int rule) throws Exception {
		return eval(rootObject, null, rule);
	}

	/**
	 * evaluate the expression, returning either its value or the exception
	 * which the evaluation threw
	 */
	public EvaluationResult evaluate(Object rootObject, PostEvalConverter cvtr, int rule) {
		try {
			return new EvaluationResult(eval(rootObject, cvtr, rule), null);
		} catch (Exception e) {
			return new EvaluationResult(null, e);
		}
	}

	/**
	 * evaluate this node alone, before any post-evaluation conversion
	 */
	protected abstract Object eval1(Object rootObject, PostEvalConverter cvtr, int rule) throws Exception;

	/**
	 * return the spelling of an operator token
	 */
	protected static String opName(int op) {
		return Lexer.getOperatorName(op);
	}

	/**
	 * return Boolean.TRUE or Boolean.FALSE
	 */
	protected static Boolean asBoolean(boolean val) {
		return val ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * return whether this expression dereferences a property
	 */
	public boolean isPropertyExpression() {
		return false;
	}
}
