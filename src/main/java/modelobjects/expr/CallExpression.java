package modelobjects.expr;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import modelobjects.util.ObjectWrapper;

/**
 * Static or instance method call expression.  The base may be an
 * object reference (instance method) or a string class name (static
 * method).
 */
class
CallExpression
    extends Expression
{
    //----------------------------------------------------------------------
    // Instance variables
    //----------------------------------------------------------------------

    /**
     * Expression representing the base of the invocation.
     */
    protected Expression baseExpr;

    /** Name of the method to be invoked. */
    protected String methodName;

    /** Vector of expressions representing the method arguments. */
    protected Vector argExprs;

    /** Indicates whether the method is static. */
    protected boolean isStatic;

    /** Java method wrapper for the method to be invoked. */
    protected transient Method method; // cached for performance

    /** Base class (class name for a static call) and argument classes the method was found for. */
    protected transient Vector methodKey;

    //----------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------

    /**
     * Constructs an instance method call expression.
     *
     * @param baseExpr Expression representing the base of the
     * invocation (an object reference).
     * @param methodName Name of the method to be invoked.
     * @param argExprs Vector of expressions representing the method
     * arguments.
     */
    CallExpression(Expression baseExpr, String methodName, Vector argExprs)
    {
	this(baseExpr, methodName, argExprs, false);
    }

    /**
     * Constructs an instance or static method call expression.
     *
     * @param baseExpr Expression representing the base of the
     * invocation (an object reference or a string class name).  For
     * static calls, this expression must evaluate to a string class
     * name.  For instance calls, this expression must evaluate to an
     * object reference.
     * @param methodName Name of the method to be invoked.
     * @param argExprs Vector of expressions representing the method
     * arguments.
     * @param isStaticMethod Indicates whether the method is static.
     * If true, the baseExpr must be a string class name.  If false,
     * baseExpr must be an object reference (instance method).
     */
    CallExpression(Expression baseExpr, String methodName, Vector argExprs,
		   boolean isStaticMethod)
    {
	this.baseExpr = baseExpr;
	this.methodName = methodName;
	this.argExprs = argExprs;
	this.isStatic = isStaticMethod;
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
        // Evaluate the base expression.  If it results in an
        // ObjectWrapper, the wrapped object is used as the base
        // object for the remainder of the evaluation.
        
	Object baseObj = this.baseExpr.eval(rootObject, cvtr, rule);
	// Unwrapping happens before the class is taken, so method lookup and the public-class search
	// use the wrapped object's class.
	if (baseObj instanceof ObjectWrapper) {
	    baseObj = ((ObjectWrapper)baseObj).getWrappedObject();
	}
	// A null base throws NullPointerException here. For static calls the base is the class-name
	// String, but the public-class search below is skipped by its isStatic test.
	Class baseClass = baseObj.getClass();

	// Evaluate the expressions specified as the method arguments.

	int nargs = this.argExprs.size();
	Object[] argVals = new Object[nargs];
	Vector key = new Vector();
	key.addElement(this.isStatic ? baseObj : baseClass);
	for (int i = 0; i < nargs; i++) {
	    Expression argExpr = (Expression)this.argExprs.elementAt(i);
	    argVals[i] = argExpr.eval(rootObject, cvtr, rule);
	    key.addElement(argVals[i] == null ? null : argVals[i].getClass());
	}

	// If the method to be invoked has not yet been cached, find it
	// and cache it for future invocations.
	
	if (this.method == null || !key.equals(this.methodKey)) {
	    // The cached Method is reused only while the base class and the argument classes stay
	    // those it was found for; any other ones are matched again. The fields are transient, so
	    // a deserialized expression looks the method up again.
	    this.method = findMethod(baseObj, this.methodName, argVals);
	    this.methodKey = key;
	}

	// If the specified method was not found, throw an exception.
	
	if (this.method == null) {
	    throw new NoSuchMethodException("no method " + this.methodName +
		" in " + baseObj.getClass());
	}

	// If the method is an instance method of a non-public class,
	// try to find a public class/interface that also declares the
	// method, and use it to invoke the method.

	if (!this.isStatic &&
	    !Modifier.isPublic(baseClass.getModifiers())) {
	    // This runs on every evaluation with the current base's class and overwrites the cache, so
	    // later calls use the public declaration. If none is found, the method from the non-public
	    // class is kept and invoke may throw IllegalAccessException.
	    Method publicVersion =
		findInPublicClass(baseClass, this.method,true);
	    if (publicVersion != null) {
		this.method = publicVersion;
	    }
	}
	
	// Invoke the method and return the result.  For instance
	// method calls, the first argument is the method base.  For
	// static method calls, the base is null;

	return this.method.invoke(this.isStatic ? null : baseObj, argVals);
    }

    /**
     * Finds the Java Method instance for a given method invocation
     * expression based on the method base object, method name, and
     * actual argument values.
     *
     * @param baseObj Method base object.
     * @param methodName Name of the method to be invoked.
     * @param argVals Array of actual method arguments.
     * @return Java Method wrapper instance matching the method base
     * object, name, and method arguments.  If no method
     * matching the criteria is found, null is returned.
     */
    protected Method
    findMethod(Object baseObj, String methodName, Object[] argVals)
    {
	Class baseClass = baseObj.getClass();

	// If the method is static, the base object is the string name
	// of the method class.  In this case, determine the class
	// instance for the specified name.

	if (this.isStatic) {
	    try {
		// A class name that cannot be loaded yields null, which eval1 reports as
		// NoSuchMethodException. A non-String base under a static call throws ClassCastException
		// here.
		baseClass = Class.forName((String)baseObj);
	    }
	    catch (ClassNotFoundException ex) {
		return null;
	    }
	}
	
	// Get the list of methods for the class specified by the base
	// object class (or base object itself if the call is for a
	// static method).

	Method[] methods = baseClass.getMethods();

	// Try to find a method with the given name and parameter
	// signature that is applicable to the current actual
	// arguments.  The list of methods is traversed in reverse
	// order.
	//
	// Note also that the search is not quite as robust as it
	// could be.  For example, if there is no method whose
	// signature exactly matches the given actual arguments, the
	// search fails.  In Java a search would be performed for any
	// method whose signature could be fullfilled with legal style
	// C casting operations.  These are harder to track down
	// because we only know the actual argument types at run-time.

	int nargs = argVals.length;
	Method meth = null;
	// getMethods lists public methods, including inherited ones, in no particular order. When
	// several overloads fit, the one nearest the end of the array wins.
	for (int mx = methods.length - 1; mx >= 0; mx--) {
	    Method curMeth = methods[mx];

	    // If the current method has the same name as that
	    // specified and has the same number of arguments as the
	    // caller has provided, try to find a match based on the
	    // parameter types.

	    if (curMeth.getName().equals(methodName)) {
		Class[] paramTypes = curMeth.getParameterTypes();
		if (paramTypes.length == nargs) {
		    boolean match = true;
		    for (int i = 0; i < nargs; i++) {
			Class paramType = paramTypes[i];
			Object argVal = argVals[i];
			boolean isPrimitive = paramType.isPrimitive();
			// A primitive parameter rejects null and accepts only its exact wrapper: an Integer
			// fits int but not long. A reference parameter accepts null or any instance of its
			// type.
			if (isPrimitive ?
			    (argVal == null ||
			     !primTypeMatch(argVal.getClass(), paramType)) :
			    (argVal != null && !paramType.isInstance(argVal))) {
			    match = false;
			    break;
			}
		    }

		    // If the parameter types match the argument
		    // types and the method is static just when the
		    // call is, we've found our method.

		    if (match && Modifier.isStatic(curMeth.getModifiers()) == this.isStatic) {
			meth = curMeth;
			break;
		    }
		}
	    }
	}

        // Return the matching and applicable method, or null if none was found.

	return meth;
    }
    
    /**
     * Finds a public superclass or superinterface declaring a given
     * method.  It is illegal to invoke Java methods declared
     * in non-public classes, but you <i>can</i> invoke them if the
     * same methods are declared in public interfaces or superclasses.
     * This method finds such a public method (if one exists).
     *
     * @param cl Java class for which a public superclass/superinterface
     * declaring the given method is sought.
     * @param method Method to be found.
     * @param searchSuperclasses true if the search should go through
     * the superclass chain of the specified object (false otherwise).
     * @return A public class or interface declaring the given method,
     * or null if no such public class/interface is found.
     */
    Method
    findInPublicClass(Class cl, Method method, boolean searchSuperclasses)
    {
	String methodName = method.getName();
	Class[] paramTypes = method.getParameterTypes();
	Method publicMethod = null;
	Class[] ifaces = cl.getInterfaces();
	int numIfaces = (ifaces == null) ? 0 : ifaces.length;

	// Traverse the list of interfaces for the given class.  If
	// superclass traversal is also indicated, the superclass is
	// analyzed afterwards.

	// Note that in searching the interface chain first, we rely on
	// depth-first search order to insure that public interfaces
	// are found in otherwise non-public subclasses.  Thus, we
	// always find the closest ancestor first.  For example,
	// suppose A is public and both B and C are non-public and that
	// B extends A, C extends B, and D is a class that extends C.
	// Suppose all four classes declare the method m.  In that
	// case, the method declared in A will be found eventually when
	// D is analyzed, since A is the next closest public superclass
	// of D.

	for (int i = 0; i < numIfaces; i++) {
	    Class iface = ifaces[i];
	    if (Modifier.isPublic(iface.getModifiers())) {
		try {
		    return iface.getMethod(methodName, paramTypes);
		}
		catch (NoSuchMethodException ex) {
		}
	    }
	    // Interfaces are searched recursively with searchSuperclasses false because an interface's
	    // getSuperclass is null.
	    publicMethod = findInPublicClass(iface, method, false);
	    if (publicMethod != null) {
		return publicMethod;
	    }
	}

	// Interfaces come before the superclass, so a public interface declaration is preferred over a
	// public superclass one. Stopping at Object keeps getSuperclass from returning null.
	if (searchSuperclasses && cl != Object.class) {
	    Class supercl = cl.getSuperclass();
	    if (Modifier.isPublic(supercl.getModifiers())) {
		try {
		    return supercl.getMethod(methodName, paramTypes);
		}
		catch (NoSuchMethodException ex) {
		}
	    }
	    publicMethod = findInPublicClass(supercl, method, true);
	    if (publicMethod != null) {
		return publicMethod;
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
	// Only exact wrapper-to-primitive pairs match, with no widening. Any other class, including
	// Void, gives false.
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

        // The placeholder stays if the base throws, including a ClassCastException. The static
        // base is evaluated with no root object or converter, so only a base that needs neither
        // prints its class name.
        String baseString = "?UnknownClass?";
        try {
            if (this.isStatic) {
                baseString =
                    (String)this.baseExpr.eval(null, null, Expression.JAVA_EVAL);
            }
            else {
                baseString = this.baseExpr.toString();
            }
        }
        catch (Exception ex) {
        }
        
	return "(" + baseString + "." + this.methodName + "(" +
	    argsBuf + "))";
    }
}
