package modelobjects.expr;

import modelobjects.util.LexerTokenTypes;

/**
 * Base class for binary expressions.
 */
abstract class
BinaryExpression
    extends Expression
    implements LexerTokenTypes
{
    //----------------------------------------------------------------------
    // Instance variables
    //----------------------------------------------------------------------

    /** Token code characterizing the binary operation. */
    protected int operator;

    /** Expression representing the first (left) operand. */
    protected Expression operand1;

    /** Expression representing the second (right) operand. */
    protected Expression operand2;

    //----------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------

    /**
     * Binary expression constructor.
     * @param operator One of the binary operator token codes.
     * @param operand1 First expression operand.
     * @param operand2 Second expression operand.
     */
    BinaryExpression(int operator, Expression operand1, Expression operand2)
    {
	// The operator code is stored unchecked. Subclasses decide which codes are legal and throw at
	// evaluation for the others.
	this.operator = operator;
	this.operand1 = operand1;
	this.operand2 = operand2;
    }

    //----------------------------------------------------------------------
    // Overrides of abstract methods
    //----------------------------------------------------------------------

    /**
     * Returns a readable string representation of the expression.
     */
    public String
    toString()
    {
	// Every binary expression prints fully parenthesized, so (a + (b * c)) shows the grouping
	// regardless of precedence. Both operands must be non-null, or this throws
	// NullPointerException.
	return "(" + this.operand1.toString() + " " +
	    opName(this.operator) + " " + this.operand2.toString() + ")";
    }
}
