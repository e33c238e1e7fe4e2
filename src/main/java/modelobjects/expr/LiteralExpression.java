package modelobjects.expr;

/**
 * node in the expression tree which represents a literal value
 */
class LiteralExpression extends Expression {

	/**
	 * value of the literal
	 */
	Object literalValue;

	LiteralExpression(Object literalValue) {
		this.literalValue = literalValue;
	}

	protected Object eval1(Object rootObject, PostEvalConverter cvtr, int rule) throws Exception {
		return literalValue;
	}

	/**
	 * return the value as an Integer when it has an equivalent integer
	 * value, otherwise as a Double
	 */
	static Number canonicalize(double value) {
		Number result = new Double(value);
		int iVal = result.intValue();
		// Examples: 3.0 gives Integer 3 and 2.5 stays Double. 1e10 and NaN stay Double. -0.0
		// becomes Integer 0, losing the sign.
		if (iVal == value) result = new Integer(iVal);
		return result;
	}

	/**
	 * return string form of expression to the extent possible for debugging purposes
	 */
	public String toString() {
		return literalValue == null ? "null" : literalValue.toString();
	}
}
