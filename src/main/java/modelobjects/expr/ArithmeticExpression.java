package modelobjects.expr;

import modelobjects.util.LexerTokenTypes;

/**
 * Arithmetic binary expression: + - * / %
 */
class
ArithmeticExpression
    extends BinaryExpression
    implements LexerTokenTypes
{
    //----------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------

    /**
     * Binary expression constructor.
     * @param operator One of the binary operator token codes.
     * @param operand1 First expression operand.
     * @param operand2 Second expression operand.
     */
    ArithmeticExpression(int operator,
			 Expression operand1, Expression operand2)
    {
	super(operator, operand1, operand2);
    }

    //----------------------------------------------------------------------
    // Overrides of abstract methods
    //----------------------------------------------------------------------

    /**
     * Evaluates the expression.
     * @param rootObject Object from which all symbolic references
     * start.
     * @param cvtr Post-evaluation converter, or null.
     * @param rule Evaluation rule (for example Expression.JAVA_EVAL).
     * @return Result of expression evaluation.
     */
    protected Object
    eval1(Object rootObject, PostEvalConverter cvtr, int rule) throws Exception
    {
	// Both operands are evaluated before any type check, so the side effects of both happen even
	// when the operation then throws.
	Object valObj1 = operand1.eval(rootObject, cvtr, rule);
	Object valObj2 = operand2.eval(rootObject, cvtr, rule);

	// If both operands are instances of Number, perform the
	// given arithmetic operation, after converting the operands to
	// double.  The result is canonicalized by
	// LiteralExpression.canonicalize().

	if ((valObj1 instanceof Number) && (valObj2 instanceof Number)) {
	    // Every numeric operand goes through double, so 7 / 2 computes 3.5, not 3. Division or
	    // remainder by zero gives Infinity or NaN instead of throwing.
	    double val1 = ((Number)valObj1).doubleValue();
	    double val2 = ((Number)valObj2).doubleValue();
	    
	    // A numeric pair with an operator not listed here leaves the if block and reaches the
	    // throw below, because the else-if is skipped.
	    switch (this.operator) {
	    case TT_PERCENT: // %
		return LiteralExpression.canonicalize(val1 % val2);
	    case TT_DIVIDE: // /
		return LiteralExpression.canonicalize(val1 / val2);
	    case TT_TIMES: // *
		return LiteralExpression.canonicalize(val1 * val2);
	    case TT_MINUS: // -
		return LiteralExpression.canonicalize(val1 - val2);
	    case TT_PLUS: // +
		return LiteralExpression.canonicalize(val1 + val2);
	    }
	}

	// If the given operator is string concatenation (+ operator)
	// and either operand is an instance of String, perform
	// string concatenation on the operands.  In this case
	// non-string operands are converted using Object.toString().
	// Null String operands are converted to "".
	
	else if ((this.operator == TT_PLUS) &&
	    ((valObj1 instanceof String) || (valObj2 instanceof String))) {
	    String str1;
	    String str2;

	    // This applies under every evaluation rule, so null + "a" gives "a" and "1" + 2 gives
	    // "12".
	    if (valObj1 == null) {
		str1 = "";
	    }
	    else {
		str1 = valObj1.toString();
	    }

	    if (valObj2 == null) {
		str2 = "";
	    }
	    else {
		str2 = valObj2.toString();
	    }

	    return str1 + str2;
	}

	// All other operand types or operator codes are illegal.

	throw new RuntimeException("Illegal operands for " +
	    opName(this.operator) + ": " + valObj1 + " and " + valObj2);
    }
}
