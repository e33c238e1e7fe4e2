package modelobjects.expr;

import java.util.Calendar;

import modelobjects.util.LexerTokenTypes;

/**
 * Comparison binary expression: < > <= >= == !=.
 */
class
ComparisonExpression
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
    ComparisonExpression(int operator,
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
	// Both operands are evaluated before the operator is examined, for every operator.
	Object valObj1 = operand1.eval(rootObject, cvtr, rule);
	Object valObj2 = operand2.eval(rootObject, cvtr, rule);

        // Equality comparison operators (== and !=) are handled
        // separately from the other comparison operators.

        if ((this.operator == TT_EQ) || (this.operator == TT_NE)) {
            // Under other rules, null and "" are equal in either order, so null == "" is true but
            // null == 0 is false.
            boolean equal;
            // Under JAVA_EVAL this is reference identity, so two separately created Integer
            // objects holding 5 compare unequal.
            if (rule == Expression.JAVA_EVAL) {

                // JAVA_EVAL ==> equal if ==
                
                equal = (valObj1 == valObj2);
            }
            else if (valObj1 == null) {

                // EVAL, 1st arg is null ==> equal if 2nd is null or ""
                
                equal = ((valObj2 == null) || valObj2.equals(""));
            }
            else if (valObj2 == null) {

                // EVAL, 2nd arg is null ==> equal if 1st arg eq ""
                
                equal = valObj1.equals("");
            }
            else {

                // EVAL, both args non-null ==> use equals
                
                equal = valObj1.equals(valObj2);
            }

            if (this.operator == TT_EQ) {
                return asBoolean(equal);
            }
            else {
                return asBoolean(!equal);
            }
	}

	// If both operands are instances of Number, compare the
	// operands after converting the operands to double.

	if ((valObj1 instanceof Number) && (valObj2 instanceof Number)) {
	    double val1 = ((Number)valObj1).doubleValue();
	    double val2 = ((Number)valObj2).doubleValue();
	    
	    // A numeric pair with any code other than these four leaves the switch, skips the else
	    // branch, and reaches the final throw.
	    switch (this.operator) {
	    case TT_LT: // <
		return asBoolean(val1 < val2);
	    case TT_GT: // >
		return asBoolean(val1 > val2);
	    case TT_LE: // <=
		return asBoolean(val1 <= val2);
	    case TT_GE: // >=
		return asBoolean(val1 >= val2);
	    }
	}

        else {
            // Under JAVA_EVAL only numbers can be ordered; strings and calendars throw here.
            if (rule == JAVA_EVAL) {
                throw new RuntimeException("Illegal operands for " +
                    opName(this.operator) + ": " + valObj1 + " and " + valObj2);
            }

            // If both arguments are null or String, compare
            // them using the String ordinal ordering.  The first non-equal
            // character in a comparison of two strings determines the order.
            // Null arguments are converted to empty strings.
	
            else if (((valObj1 == null) || (valObj1 instanceof String)) &&
                ((valObj2 == null) || (valObj2 instanceof String))) {
                String val1 = (valObj1 == null) ? "" : (String)valObj1;
                String val2 = (valObj2 == null) ? "" : (String)valObj2;

                // compareTo orders by UTF-16 code unit, so "B" < "a" is true. A null, treated as
                // "", sorts before any non-empty string.
                int comparison = val1.compareTo(val2);
                switch (this.operator) {
                case TT_LT: // <
                    return asBoolean(comparison < 0);
                case TT_LE: // <=
                    return asBoolean(comparison <= 0);
                case TT_GT: // >
                    return asBoolean(comparison > 0);
                case TT_GE: // >=
                    return asBoolean(comparison >= 0);
                }
            }
            
            // If the operands are both instances of Calendar and there
            // is an ordering comparison operator, compare the calendar
            // dates/times.

            else if ((valObj1 instanceof Calendar) &&
                     (valObj2 instanceof Calendar)) {
                // before() is strict, so equal instants leave both flags false and satisfy <= and
                // >= but not < or >.
                boolean aBeforeB = ((Calendar)valObj1).before(valObj2);
                boolean bBeforeA = ((Calendar)valObj2).before(valObj1);
                switch (this.operator) {
                case TT_LT: // <
                    return asBoolean(aBeforeB);
                case TT_LE: // <=
                    return asBoolean(!bBeforeA);
                case TT_GT: // >
                    return asBoolean(bBeforeA);
                case TT_GE: // >=
                    return asBoolean(!aBeforeB);
                }
            }
      	}

	// All other operand types or operator codes are illegal.

	throw new RuntimeException("Illegal operands for " +
       	    opName(this.operator) + ": " + valObj1 + " and " + valObj2);
    }
}
