package modelobjects.expr;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Array/Vector subscripting expression.
 */
class
ArrayIndexExpression
    extends Expression
{
    //----------------------------------------------------------------------
    // Instance variables
    //----------------------------------------------------------------------

    /**
     * Expression representing the subscripted quantity (i.e. the
     * array or Vector).
     */
    protected Expression baseExpr;
    
    /**
     * Expression representing the subscript (i.e. array index).
     */
    protected Expression indexExpr;

    //----------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------

    /**
     * Constructor.
     * @param baseExpr Expression representing the subscripted
     * quantity (i.e. the array or Vector).
     * @param indexExpr Expression representing the subscript
     * (i.e. array index).
     */
    ArrayIndexExpression(Expression baseExpr, Expression indexExpr)
    {
	this.baseExpr = baseExpr;
	this.indexExpr = indexExpr;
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
	Object baseObj;
	Object indexObj;
	
	// Verify that the base object can legally be indexed.
	// Depending on the evaluation rule, the base can be either a
	// Vector (Eval rule only) or an array.  Vectors are indexed
	// using Vector.elementAt(), while arrays are indexed using
	// Array.get().

	baseObj = this.baseExpr.eval(rootObject, cvtr, rule);
	// Any array passes, int[] and other primitive arrays included. A null base is not an array
	// and throws.
	boolean isArray = baseObj != null && baseObj.getClass().isArray();
	if (rule == Expression.JAVA_EVAL) {
	    if (!isArray) {
		throw new RuntimeException(
		    "Array index base is not an array");
	    }
	}
	else {
	    if (!isArray &&
		!(baseObj instanceof Vector)) {
		throw new RuntimeException(
		    "Array index base is not an array or Vector");
	    }
	}

	// Verify that the index object is a legal array index.  For
	// Java rules, the index object must be an Integer.  For Eval
	// rules, it can be any Number.  Determine the numeric value of
	// the index object (for eventual use in Array.get or
	// Vector.elementAt()).
	
	indexObj = this.indexExpr.eval(rootObject, cvtr, rule);
	// The index is evaluated only after the base passes its check. A null index fails isInstance
	// and throws under both rules.
	if (rule == Expression.JAVA_EVAL) {
	    if (!(Integer.class.isInstance(indexObj))) {
		throw new RuntimeException(
		    "Array index is not an integer");
	    }
	}
	else {
	    if (!(Number.class.isInstance(indexObj))) {
		throw new RuntimeException(
		    "Array index is not a number");
	    }
	}
	
	// Under rules other than JAVA_EVAL, intValue truncates toward zero, so an index of 2.9 reads
	// element 2 and -0.5 reads element 0.
	int index = ((Number)indexObj).intValue();

	// If valid, return the result of indexing the given array or
	// Vector.

	if (baseObj instanceof Vector) {
	    // Ranges are not checked here; elementAt and Array.get throw
	    // ArrayIndexOutOfBoundsException for negative or too-large indexes.
	    return ((Vector)baseObj).elementAt(index);
	}

	else {
	    return Array.get(baseObj, index);
	}
    }
    
    /**
     * Returns a readable string representation of the expression.
     */
    public String
    toString()
    {
	return "(" + this.baseExpr + "[" + this.indexExpr + "]" + ")";
    }
}
