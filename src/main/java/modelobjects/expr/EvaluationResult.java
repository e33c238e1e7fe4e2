package modelobjects.expr;

/**
 * Outcome of evaluating an expression: its value, or the exception
 * which stopped the evaluation.
 */
public class EvaluationResult {

	private Object value;

	private Exception exception;

	EvaluationResult(Object value, Exception exception) {
		this.value = value;
		this.exception = exception;
	}

	public Object getValue() {
		return value;
	}

	public Exception getException() {
		return exception;
	}
}
