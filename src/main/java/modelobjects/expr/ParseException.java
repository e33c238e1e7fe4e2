package modelobjects.expr;

/**
 * Thrown when an expression string cannot be parsed.
 */
public class ParseException extends RuntimeException {

	public ParseException(String message) {
		super(message);
	}
}
