package modelobjects.expr;

import modelobjects.util.LexerTokenTypes;

/**
*   node w/in expression tree which represents a unary operator 
*  ( -, +, ! )
*/
class UnaryExpression extends Expression implements LexerTokenTypes {

    
/**
 * operator representing unary operations.
 */
protected int operator;


/**
 * expression to which operator is applied
 */
protected Expression operand;
	
/**
 * create unary expression with operator of unary expression.  Operand represents
 * the node in the expression tree containing the image to which operator will
 * be applied.
 */
UnaryExpression(int operator, Expression operand) {
    this.operator=operator;
    this.operand=operand;
}



protected Object eval1 (Object rootObject, PostEvalConverter cvtr, int rule) throws Exception {
    // A null operand fails before the operator is checked, even for "!".
    Object val = operand . eval (rootObject, cvtr, rule);

    // CHECK TYPE OF OBJECT AND SIGNEDNESS AGAINST OPERATOR
    if (val == null)
        throw new NullPointerException ("Null operand for " + opName(operator));

    switch (operator) {

    // Negation goes through double, so the type may change: Long 5 gives Integer -5, 2.5 gives
    // Double -2.5, and longs beyond 2^53 lose precision.
    case TT_MINUS:
        // unary minus
        // supports negation of any numeric expression of integral or floating type.
       if (val instanceof Number)
            return LiteralExpression.canonicalize (-((Number)val).doubleValue());
        break;

    case TT_PLUS:
        // unary plus: "returns the operand"
        // (essentially a no-op except for parsing and consistency checks)
        if (val instanceof Number)
            return val;
        break;
    // Only a Boolean is accepted, even in script mode, unlike the truthiness used by && and ||.
    case TT_NOT:
        // supports: logical negation (NOT, !)

        if (val instanceof Boolean) 
            return val.equals(Boolean.FALSE) ? Boolean.TRUE:Boolean.FALSE;

        break;
    default : break;
    } //endswitch

    // Reached whenever the operand type does not suit the operator, e.g. -"abc".
    throw new RuntimeException ("Illegal operand for " + opName(operator) + ": " + val);
}

/**
 * return string form of expression.  Attempt to rebuild original expression string
 */
public String toString() {
    return "(" + opName (operator) + " " + operand.toString () + ")";
}

}
