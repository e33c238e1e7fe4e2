package modelobjects.expr;

import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * Constructor expression.
 */
class
CtorExpression
    extends Expression
{
    //----------------------------------------------------------------------
    // Instance variables
    //----------------------------------------------------------------------

    /** Name of the class whose constructor is to be invoked. */
    protected String ctorClassName;
    
    /** Vector of expressions representing the constructor arguments. */
    protected Vector argExprs;

    /** Class wrapper for the class whose constructor is being invoked. */
    protected transient Class ctorClass; // cached for performance

    /** Java constructor wrapper for the constructor to be invoked. */
    protected transient Constructor ctor; // cached for performance

    /** Argument classes the constructor was found for. */
    protected transient Vector ctorKey;

    //----------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------

    /**
     * Constructs a constructor call expression.
     *
     * @param ctorClassName Name of the class whose constructor is to
     *                      be invoked.
     * @param argExprs Vector of expressions representing the
     *                 constructor arguments.
     */
    CtorExpression(String ctorClassName, Vector argExprs)
    {
	this.ctorClassName = ctorClassName;
	this.argExprs = argExprs;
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
	// Evaluate the expressions specified as the constructor arguments.

	int nargs = this.argExprs.size();
	// Arguments are evaluated before the class is loaded, so their side effects happen even if the
	// class name is wrong.
	Object[] argVals = new Object[nargs];
	Vector key = new Vector();
	for (int i = 0; i < nargs; i++) {
	    Expression argExpr = (Expression)this.argExprs.elementAt(i);
	    argVals[i] = argExpr.eval(rootObject, cvtr, rule);
	    key.addElement(argVals[i] == null ? null : argVals[i].getClass());
	}

	// If the constructor class has not yet been cached, find it
        // and cache it for future invocations.
	
	if (this.ctorClass == null) {
            // A missing class is not turned into null here; ClassNotFoundException propagates to
            // the caller.
            this.ctorClass = Class.forName(this.ctorClassName);
        }
        
        // Find the matching constructor, if it hasn't been found
        // already.
        
        if (this.ctor == null || !key.equals(this.ctorKey)) {
            // The constructor is reused only while the argument classes stay those it was chosen
            // for; other ones are matched again. The cached fields are transient, so they are
            // recomputed after deserialization.
            this.ctor = findConstructor(this.ctorClass, argVals);
            this.ctorKey = key;
        }

	// If the specified constructor was not found, throw an exception.
	
	if (this.ctor == null) {
	    throw new NoSuchMethodException("no matching constructor for " +
		this.ctorClass);
	}

	// Invoke the constructor and return the result.

	return this.ctor.newInstance(argVals);
    }
    
    /**
     * Finds the Java Constructor instance of a class
     * that matches the given argument object types.
     *
     * @param ctorClass The class whose constructor is to be invoked.
     * @param argVals Array of actual constructor arguments.
     * @return Java Constructor wrapper instance matching the
     * constructor arguments.
     * If no constructor matching the criteria is found, null is
     * returned.
     */
    protected Constructor
    findConstructor(Class ctorClass, Object[] argVals)
    {
 	// Get the list of constructors for the class.

	Constructor[] ctors = ctorClass.getConstructors();
 	int numCtors = (ctors == null) ? 0 : ctors.length;

	// Try to find a constructor with the given parameter signature
	// that is applicable to the current actual arguments.
	// The list of constructors is traversed in reverse order.

	int nargs = argVals.length;
	Constructor ctor = null;
	// getConstructors returns only public constructors, in no particular order. The first fit from
	// the end is returned, so with a null argument and both (String) and (Object) constructors,
	// either may be chosen.
	for (int mx = numCtors - 1; mx >= 0; mx--) {
	    Constructor curCtor = ctors[mx];

	    // Try to find a match based on the parameter types.

	    Class[] paramTypes = curCtor.getParameterTypes();
	    if (paramTypes.length == nargs) {
		boolean match = true;
		for (int i = 0; i < nargs; i++) {
		    Class paramType = paramTypes[i];
		    Object argVal = argVals[i];
		    boolean isPrimitive = paramType.isPrimitive();
		    // A primitive parameter needs its exact wrapper and rejects null; a reference
		    // parameter accepts null or any instance of its type.
		    if (isPrimitive ?
			(argVal == null ||
			 !primTypeMatch(argVal.getClass(), paramType)) :
			(argVal != null && !paramType.isInstance(argVal))) {
			match = false;
			break;
		    }
		}

		// If the parameter types match the argument types, we've
		// found our constructor.

		if (match) {
		    return curCtor;
		}
	    }
	}

	return null;
    }

    /**
     * Determines whether an actual argument control type is an object
     * reference wrapper for a primitive formal argument control type.
     *
     * @param objClass Actual argument control type (an object
     * reference type)
     * @param primClass Formal argument control type (a primitive
     * type).
     * @return true if the actual argument type can be used as an
     * object reference object for the primitive argument type.
     */
    boolean
    primTypeMatch(Class objClass, Class primClass)
    {
	// This is the same rule as CallExpression.primTypeMatch. Changing one without the other makes
	// method matching and constructor matching disagree.
	if (objClass == Boolean.class) {
	    return (primClass == Boolean.TYPE);
	}
	if (objClass == Integer.class) {
	    return (primClass == Integer.TYPE);
	}
	if (objClass == Long.class) {
	    return (primClass == Long.TYPE);
	}
	if (objClass == Character.class) {
	    return (primClass == Character.TYPE);
	}
	if (objClass == Byte.class) {
	    return (primClass == Byte.TYPE);
	}
	if (objClass == Double.class) {
	    return (primClass == Double.TYPE);
	}
	if (objClass == Float.class) {
	    return (primClass == Float.TYPE);
	}
	if (objClass == Short.class) {
	    return (primClass == Short.TYPE);
	}
	return false;
    }
    
    /**
     * Returns a readable string representation of the expression.
     */
    public String
    toString()
    {
	int nargs = this.argExprs.size();
	StringBuffer argsBuf = new StringBuffer();
	for (int i = 0; i < nargs; i++) {
	    argsBuf.append(this.argExprs.elementAt(i));
	    if (i<nargs-1) {
		argsBuf.append(",");
	    }
	}

        // This prints the class name as written rather than the loaded class, so it works before
        // the first evaluation.
        return "(new " + this.ctorClassName + "(" + argsBuf + "))";
    }
}
