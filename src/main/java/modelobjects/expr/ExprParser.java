package modelobjects.expr;

import java.awt.Button;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import modelobjects.util.Lexer;
import modelobjects.util.LexerTokenTypes;

/**
 * This class parses strings into expression trees.  The expression
 * tree which is constructed allows for introspective manipulation
 * of the structure of the expression.
 */
public class ExprParser
		implements LexerTokenTypes {

	private static final boolean DEBUG = false;

	// token type meaning that no token is currently held
	private final static int missing = 0;

	// the lexer
	private Lexer lexer;

	// token type set by getToken/ungetToken calls
	private int tokenType = missing;

	private boolean caseSensitive;

	/*************************************************************
	 * a vector of the classes public methods and contructors must be
	 * imported so that they can be called
	 */
	private Vector importedClasses;

	/**
	 * No-arg constructor.  If this constructor is used, the parser is
	 *   set up to parse the expression provided as a string to one of the 'parse'
	 *   methods.
	 */
	public ExprParser() {
		// Until parse(String) supplies input there is no lexer; calling parse() first fails, and
		// that failure reaches the caller as a ParseException.
		lexer = null;
		this.caseSensitive = true; // default but can be changed before calling parse
	}

	/**
	 * Constructor, takes string containing expression to parse.
	 * 'parse' methods should not be subsequently called on this object
	 *  as they would try to parse the same string again.
	 */
	public ExprParser(String inString) {
		this(new StringReader(inString));
	}

	/**
	 * Constructor, takes reader from which characters will be read
	 * and one of the 'parse' methods.  The 'parse' method may be called
	 * multiple times without the need to set the reader again.  This
	 * means for instance that sequences of expressions separated by
	 * ;'s in the reader can be parsed until no more expressions can be
	 * found in the reader.
	 */
	public ExprParser(Reader reader) {
		this.caseSensitive = true; // default but can be changed before calling parse
		initLexer(reader);
	}

	/**
	 * Return vector of importedClasses
	 */
	public Vector getImportedClasses() {
		return importedClasses;
	}

	/**
	 * Set imported classes to 'whichClasses'
	 */
	public void setImportedClasses(Vector whichClasses) {
		importedClasses = whichClasses;
	}

	/**
	 * Add importedClasses from vector to current list.
	 */
	public void addImportedClasses(Vector whichClasses) {
		// With no list yet, the given vector is adopted, not copied, so later additions through
		// this parser also change the caller's vector. A null argument adds nothing.
		if (importedClasses != null) {
			int num = whichClasses == null ? 0 : whichClasses.size();
			for (int i = 0; i < num; i++)
				importedClasses.addElement(whichClasses.elementAt(i));
		} else
			importedClasses = whichClasses;
	}

	/**
	 * Add a single class to current list of importedClasses
	 */
	public void addImportedClass(Class aClass) {
		if (importedClasses == null)
			importedClasses = new Vector();
		importedClasses.addElement(aClass);
	}

	/**
	 * Return whether parser is case-sensitive with respect to property names.
	 */
	public boolean getPropertyNamesAreCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * Set whether parser is case-sensitive with respect to property names.
	 */
	public void setPropertyNamesAreCaseSensitive(boolean newVal) {
		this.caseSensitive = newVal;
	}

	/**
	 * Parse the provided string into an Expression
	 */
	public Expression parse(String inString)
			throws ParseException {
		// A fresh lexer per call drops anything left unread in the previous input; call parse()
		// instead to keep reading the same reader.
		initLexer(new StringReader(inString));
		return parse();
	}

	/**
	 * Parse an expression from the lexer, returning a parsed
	 * expression.
	 */
	public Expression parse()
			throws ParseException {
		try {
			Expression result = expression(getToken());

			// The production pushed back the token that ended it, leaving tokenType at missing, so
			// that token is read again here to check for trailing input.
			if (tokenType == missing)
				getToken();

			// anything other than end of line / end of input / ";" is left over
			if (tokenType != TT_EOF && tokenType != 65535 && tokenType != TT_SEMICOLON)
				throw new ParseException("Syntax error after " + result.toString() + " starting with " + currentTokenString(tokenType) + " (type " + tokenType + " )" + " on line " + lexer.getTokenLineNumber());

			return result;
		} catch (Exception e) {
			// Every failure, ParseException included, is printed and rewrapped, so the caller
			// always sees a ParseException whose message starts with "Error: ".
			e.printStackTrace();
			throw new ParseException("Error: " + e);
		}
	}

	/**
	 * Get operator string name from operator
	 */
	private static String opName(int op) {
		return Lexer.getOperatorName(op);
	}

	/**
	 * Initialize the lexer for the given reader.
	 */
	private void initLexer(Reader reader) {
		lexer = new Lexer(reader);

		lexer.setIdStyle(Lexer.JAVA_ID_STYLE);

		// deactive default comment processing
		lexer.setLexSlashSlashComments(false);
		lexer.setLexSlashStarComments(false);

		// process backslash escapes in strings
		lexer.setUseBackslashEscapes(true);
	}

	private void debug(String s) {
		if (DEBUG) System.out.println(s);
	}

	/**
	 * fetch next token from lexer
	 */
	int getToken() throws IOException {
		int ttype = lexer.getToken();
		tokenType = ttype;

		return ttype;
	}

	/**
	 * Push back last token.
	 * Side-effects the current lexer and tokenType.
	 */
	void ungetToken() throws IOException {
		lexer.pushBack();
		// Marking missing records that the held token went back to the lexer; the next getToken
		// yields it again.
		tokenType = missing;
	}

	/**
	 * handle case-sensitivity in comparing property names
	 */
	boolean equiv(String s1, String s2) {
		// s1 must be non-null unless it is the same reference as s2.
		if (s1 == s2 || s1.equals(s2))
			return true;

		if (caseSensitive)
			return false;

		return s1.equalsIgnoreCase(s2);
	}


	/**
	 * return String representing the token type passed in the call
	 */
	String currentTokenString(int ttype) {
		return lexer.getTokenString(ttype);
	}


	/**
	 * Expr -> LogicalOrExpression
	 */
	Expression expression(int ttype) throws IOException {

		// Every production takes its first token already read. On return it has pushed back the
		// one token after it, so the caller's next getToken sees that token.
		return logicalOrExpression(ttype);
	}


	/**
	 * LogicalOrExpression -> LogicalAndExpression {"||" LogicalAndExpression}
	 */
	Expression logicalOrExpression(int ttype) throws IOException {
		Expression e1 = logicalAndExpression(ttype);
		Expression e2;
		while (true) {
			// Reads one token past the operand; anything other than the operator ends the loop and
			// is pushed back below.
			ttype = getToken();
			if (ttype != TT_OROR) break; // "||"

			e2 = logicalAndExpression(getToken());
			// Folding into e1 makes the operator left-associative: a || b || c becomes (a || b) ||
			// c.
			e1 = new ShortCircuitExpression(TT_OROR, e1, e2);
		}

		// put back token which does not 
		// participate in this expression
		ungetToken();

		return e1;
	}


	/**
	 * LogicalAndExpression -> EqualityExpression {"&&" EqualityExpression}
	 */
	Expression logicalAndExpression(int ttype) throws IOException {
		Expression e1 = equalityExpression(ttype);
		Expression e2;
		while (true) {
			ttype = getToken();
			if (ttype != TT_ANDAND) break; // "&&"

			e2 = equalityExpression(getToken());
			e1 = new ShortCircuitExpression(TT_ANDAND, e1, e2);
		}

		// put back token which does not 
		// participate in this expression
		ungetToken();

		return e1;
	}


	/**
	 * EqualityExpression -> RelationalExpression {("==" | "!=") RelationalExpression}
	 */
	Expression equalityExpression(int ttype) throws IOException {
		Expression e1 = relationalExpression(ttype);
		Expression e2;
		while (true) {
			ttype = getToken();
			if (ttype != TT_EQ && ttype != TT_NE) break;

			e2 = relationalExpression(getToken());
			// ttype still holds the operator, since the operand's first token went straight to the
			// call; a == b != c groups as (a == b) != c.
			e1 = new ComparisonExpression(ttype, e1, e2);
		}

		// put back token which does not 
		// participate in this expression
		ungetToken();

		return e1;
	}


	/**
	 * RelationalExpression -> AdditiveExpression {(">=" | "<=" | "<" | ">")  AdditiveExpression}
	 */
	Expression relationalExpression(int ttype) throws IOException {
		Expression e1 = additiveExpression(ttype);
		Expression e2;
		while (true) {
			ttype = getToken();
			switch (ttype) {
				case TT_GE:
				case TT_LE:
				case TT_GT:
				case TT_LT:
					// participates in this expression
					break;

				default:
					// terminates the expression construction
					// and has already been read-ahead, so put 
					// it back
					ungetToken();
					return e1;
			}

			// have a relational operator to left of AdditiveExpression
			e2 = additiveExpression(getToken());
			// Chains still parse, left to right: a < b < c compares the result of a < b with c.
			e1 = new ComparisonExpression(ttype, e1, e2);
		}
	}



	/**
	 * AdditiveExpression -> MultiplicativeExpression {('+' | '-') MultiplicativeExpression}
	 */
	Expression additiveExpression(int ttype) throws IOException {
		Expression e1 = multiplicativeExpression(ttype);
		Expression e2;
		while (true) {
			ttype = getToken();
			if (ttype != TT_PLUS && ttype != TT_MINUS) break;

			e2 = multiplicativeExpression(getToken());
			// Example: 8 - 3 - 2 builds ((8 - 3) - 2) and evaluates to 3, not 7.
			e1 = new ArithmeticExpression(ttype, e1, e2);
		}

		// put back token which does not 
		// participate in this expression
		ungetToken();

		return e1;
	}


	/**
	 * MultiplicativeExpression -> UnaryExpression {( "*" | "/" | "%")  UnaryExpression}
	 */
	Expression multiplicativeExpression(int ttype) throws IOException {
		Expression e1 = unaryExpression(ttype);
		Expression e2;
		while (true) {
			ttype = getToken();
			if (ttype != TT_TIMES && ttype != TT_DIVIDE && ttype != TT_PERCENT)
				break;

			e2 = unaryExpression(getToken());
			// Operands are unary expressions, so -a * b groups as (-a) * b.
			e1 = new ArithmeticExpression(ttype, e1, e2);
		}

		// put back token which does not 
		// participate in this expression
		ungetToken();

		return e1;
	}



	/**
	 * UnaryExpression -> ("-" | "+" | "!") UnaryExpression | PostfixExpression
	 */
	Expression unaryExpression(int ttype) throws IOException {
		switch (ttype) {
			case TT_MINUS:
			case TT_PLUS:
			case TT_NOT:
				// Recursing on the operand allows stacked prefixes such as - -x or !!flag; the
				// operand is never a binary expression.
				return new UnaryExpression(ttype, unaryExpression(getToken()));

			default:
				return postfixExpression(ttype);
		}
	}


	/**
	 * PostfixExpression -> PrimaryExpression {PropertyDeref}
	 * PropertyDeref -> "." Identifier | "[" Expression "]" | "(" ExpressionList/opt ")"
	 */
	Expression postfixExpression(int ttype) throws IOException {
		// Postfix steps chain left to right, so a.b[i].c(x) nests with a innermost.
		Expression e1 = primaryExpression(ttype);

		while (true) {
			ttype = getToken();

			if (ttype == TT_DOT) {
				// "." followed by a property name
				ttype = getToken();
				// After a dot only an identifier token is accepted; its source text becomes the
				// property name.
				if (ttype == TT_IDENTIFIER) {
					e1 = new PropertyExpression(lexer.getTokenSource(),
							e1,
							caseSensitive);
				} else
					throw new ParseException("Syntax error: expected property name after dot: " + currentTokenString(ttype));
			} else if (ttype == TT_LPAREN) {
				// open paren following postfix expression 
				// is a method-call expression

				Vector argExprs = expressionList(getToken());

				// first we must figure out whether the call expression is a 
				// method call or a static method call

				if (e1 instanceof PropertyExpression) {
					// establish how to evaluate property-base (the 
					// thing to the left of a parenthesis) to get the 
					// applied object

					PropertyExpression propExpr = (PropertyExpression) e1;
					// A call is only built from a PropertyExpression: f(x) arrives here as
					// property f on the root object, and a.f(x) as property f with base a.
					Expression base = propExpr.getBaseExpression();
					String methodName = propExpr.getPropertyName();

					// see whether a static method name matching the
					// method call expression is available from the 
					// set of imported classes.
					String staticMethodClassName = findClassForStaticCall(methodName, base);

					// On a static match the original base expression is dropped from the node and
					// replaced by the class name as a literal.
					if (staticMethodClassName != null) {
						// turn current base into a literal expression which 
						// names the class

						base = new LiteralExpression(staticMethodClassName);

						// make a call expression corresponding to the static method
						e1 = new CallExpression(base, methodName, argExprs, true);
					} else
						e1 = new CallExpression(base, methodName, argExprs, false);
					// end constructing a property-base
				} else {
					// Any other callee, such as 3(x) or a[0](x), is rejected.
					throw new ParseException("illegal base for call expression");
				}
			} else if (ttype == TT_LBRACKET) {
				// "[" index "]"
				Expression e2 = expression(getToken());
				ttype = getToken();
				// The closing bracket is consumed here, not pushed back.
				if (ttype != TT_RBRACKET) throw new ParseException("Syntax error in index expression");
				e1 = new ArrayIndexExpression(e1, e2);
			} else {
				// this token does not participate in this expression and
				// must be put back
				ungetToken();
				break;
			}
		}

		return e1;
	}

	/**
	 * determine by checking the list of imported classes, whether there is
	 * a public static method named methodName.  We return a string which
	 * names the class which can be used to evaluate a PropertyExpression
	 * resolving to the static method.
	 */
	String findClassForStaticCall(String methodName, Expression exprBase) {
		Vector classes = importedClasses;

		if (exprBase == null || exprBase instanceof RootObjectReference) {
			// We have the simple case where the expression being evaluated
			// is just an unqualified function call. We will check all of the methods
			// in importedClasses for a static method name matching methodName
			// in any imported class

			int num = classes == null ? 0 : classes.size();
			// The first imported class in vector order with any public static method of that name
			// wins; parameter count and types are not compared.
			for (int i = 0; i < num; i++) {
				Class cl = (Class) classes.elementAt(i);
				Method[] methods = cl.getMethods();
				for (int n = methods.length, m = 0; m < n; m++) {
					Method method = methods[m];
					String name = method.getName();
					if (equiv(name, methodName)) {
						int mods = method.getModifiers();
						if (Modifier.isStatic(mods) && Modifier.isPublic(mods))
							return cl.getName();
					}
				}
			}

			return null;
		}


		if (exprBase instanceof PropertyExpression) {
			// We have the case where an expression of the form
			//
			//   qualified-class-name . methodName ( args )
			//
			// or
			//
			//   unqualified-class-name . methodName ( args )
			//
			// has been resolved into a PropertyExpression.
			// Let's look for cases where the expr to the left of the
			// dot represents a class name.
			// We have two subcases depending on whether the expression string
			// to the left of the "." is qualified -- that is contains dots
			// or not.

			String name = exprBase.toString();
			// toString() rebuilds the dotted source text of the base, e.g. java.lang.Math for
			// java.lang.Math.max(a, b) and Math for Math.max(a, b).
			int lastDotPos = name.lastIndexOf('.');

			if (lastDotPos != -1) {
				// we have a qualified class name preceeding the method to the
				// left of the parentheses

				try {
					// Class.forName matches the name exactly, whatever the case-sensitivity
					// setting.
					Class cl = Class.forName(name);
					if (cl != null)
						return cl.getName();  // class name

				} catch (ClassNotFoundException e) {
					// that's OK -- fall through to the imported classes
				} catch (RuntimeException e2) {
					// that's OK -- fall through to the imported classes
				}
			}

			// look for the name among the imported classes

			int num = classes == null ? 0 : classes.size();
			for (int i = 0; i < num; i++) {
				Class cl = (Class) classes.elementAt(i);
				String className = cl.getName();
				// An unqualified base such as Math matches the simple name of an imported class
				// such as java.lang.Math. This also applies when the base is really a property of
				// the root object with that name; the call is then treated as static.
				if (lastDotPos == -1) {
					// our class name has no dot in it -- compare it
					// with the simple class name portion of the imported class
					// which is everything after last dot.
					int classDotPos = className.lastIndexOf('.');
					String clName = classDotPos == -1 ? className : className.substring(classDotPos + 1);
					if (equiv(clName, name))
						return className;
				} else {
					// our expr Name contains dots, it's qualified
					// our class name is qualified.  We can check for
					// complete match with name
					if (equiv(className, name))
						return className;
				}
			}

			return null;
		}

		// If we get here, exprBase is not a PropertyExpression
		// so we return a null class name -- there is no applicable class
		return null;
	}


	/**
	 * ExpressionList-> {Expr , Expr ... }
	 */
	Vector expressionList(int ttype)
			throws IOException {
		Vector result = new Vector();
		// Called with the token after "("; an immediate ")" yields an empty list. The closing ")"
		// is consumed, not pushed back.
		while (ttype != TT_RPAREN) { // ")"
			Expression arg = expression(ttype);

			result.addElement(arg);

			ttype = getToken();
			switch (ttype) {
				case TT_RPAREN: // ")"
					break;
				case TT_COMMA: // ","
					ttype = getToken();
					break;
				default:
					throw new ParseException("Syntax error in argument list");
			}
		}
		return result;
	}


	/**
	 * determine by checking the list of imported classes, whether ctorClassName
	 * is a class corresponding to a name in importedClasses.  We return a canonical
	 * class name which corresponds to the name.  This name can be passed to Class.forName
	 * to get the actual class if it is needed.
	 */
	String findClassForCtor(String ctorClassName) {
		// A qualified name is loaded directly and never checked against the imports. An
		// unqualified one must equal the part after the last dot of an imported class name,
		// compared case-sensitively regardless of the setting.
		int dotPos = ctorClassName.lastIndexOf('.');
		String qualifiedClassNameSuffix;

		if (dotPos != -1) {
			// if the name is already qualified, load the class directly

			try {
				Class ctorClass = Class.forName(ctorClassName);
				if (ctorClass == null)
					return null;
				return ctorClass.getName();
			} catch (ClassNotFoundException e) {
				return null;
			} catch (RuntimeException e2) {
				return null;
			}
		} else
			qualifiedClassNameSuffix = "." + ctorClassName; // LHS is not qualified

		// loop through all imported classes looking for 
		// imported class which has sub-name matching the 
		// LHS expression.

		Vector importedClasses = this.importedClasses;
		int num = importedClasses == null ? 0 : importedClasses.size();
		for (int i = 0; i < num; i++) {
			Class cl = (Class) importedClasses.elementAt(i);
			// The leading dot in the suffix keeps Vector from matching a class named MyVector;
			// imported classes in the default package never match.
			if (cl.getName().endsWith(qualifiedClassNameSuffix))
				return cl.getName();
		}

		return null;

	}


	/**
	 * PrimaryExpression -> 'Identifier' | numeric | string  | ( Expression )
	 */
	Expression primaryExpression(int ttype) throws IOException {
		switch (ttype) {
			case TT_IDENTIFIER: // identifier
				String s = lexer.getTokenSource();
				// Keywords are recognised only as identifier text and always case-sensitively, so
				// True is an ordinary property name.
				if (s.equals("true")) return new LiteralExpression(Boolean.TRUE);
				if (s.equals("false")) return new LiteralExpression(Boolean.FALSE);
				if (s.equals("null")) return new LiteralExpression(null);
				if (s.equals("this")) return new RootObjectReference();
				if (s.equals("new")) {
					ttype = getToken();  // get class name
					StringBuffer ctorClassNameBuffer = new StringBuffer();
					boolean classNameOK = false;

					if (ttype == TT_IDENTIFIER) {
						classNameOK = true; // may be ok - check for "." name . name...
						ctorClassNameBuffer.append(lexer.getTokenSource());
						// The loop leaves in ttype the token after the dotted name, which must be
						// "(" below.
						while ((ttype = getToken()) == TT_DOT) {
							ttype = getToken();
							if (ttype != TT_IDENTIFIER) {
								classNameOK = false;
								break;
							}
							ctorClassNameBuffer.append('.');
							ctorClassNameBuffer.append(lexer.getTokenSource());
						}
					}

					if (!classNameOK)
						throw new ParseException("Bad class name for 'new' expression");

					String ctorClassName = ctorClassNameBuffer.toString();
					// The class is resolved while parsing, so an unknown class fails the parse
					// rather than evaluation, and the node holds the canonical name.
					ctorClassName = findClassForCtor(ctorClassName);

					if (ctorClassName == null) {
						throw new ParseException("unknown class for 'new' expression: " + ctorClassNameBuffer.toString());
					}


					if (ttype != TT_LPAREN)
						throw new ParseException("Syntax error in 'new' expression");
					else {
						Vector argExprs = expressionList(getToken());
						return new CtorExpression(ctorClassName, argExprs);
					}
				}
				// treat rest like property expression
				return new PropertyExpression(s, null, caseSensitive);
			case TT_FLOAT_LITERAL:
				return new LiteralExpression(new Double(lexer.getTokenSource()));

			case TT_INT_LITERAL:
				// we parse int literals into Integers -- they may be
				// implicitly coerced into a different type later
				return new LiteralExpression(new Integer(lexer.getTokenSource()));

			case TT_HEX_LITERAL:
				// we parse hex int literals into Longs,
				// skipping the two-character prefix
				String hexDigits = lexer.getTokenSource().substring(2);
				// Digits 1F give Long 31; a value above Long.MAX_VALUE, such as sixteen F digits,
				// throws NumberFormatException.
				return new LiteralExpression(Long.valueOf(hexDigits, 16));

			case TT_CHAR_LITERAL:
				// parsed string is already stored w/o any enclosing quotes in the 
				// source string of the token
				return new LiteralExpression(lexer.getTokenSource());

			case TT_STRING_LITERAL:
				return new LiteralExpression(lexer.getTokenSource());

			case TT_LPAREN: // "("
				// Parentheses only group: the inner tree is returned with no node of its own, so
				// toString does not show them.
				Expression e1 = expression(getToken());
				ttype = getToken();
				if (ttype != TT_RPAREN)
					throw new ParseException("Expected closing parentheses");
				else
					return e1;

			default:
				throw new ParseException("Syntax error starting with " + currentTokenString(ttype));
		}
	}

	/**
	 * test the parser
	 */
	public static void main(String args[]) {
		StringBuffer inputBuf = new StringBuffer(100);

		for (int i = 0; i < args.length; i++) {
			// Arguments are rejoined with spaces, so an expression split by the shell parses as
			// one string.
			inputBuf.append(args[i]);
			inputBuf.append(' ');
		}

		String input = inputBuf.toString();
		System.out.println("Parsing string '" + input + "'");

		ExprParser p = new ExprParser();

		p.addImportedClass(Math.class);
		p.addImportedClass(Character.class);
		p.addImportedClass(Integer.class);
		p.addImportedClass(modelobjects.expr.ExprParser.class);

		try {
			Expression e = p.parse(input);
			System.out.println(e.toString());
			// Bare identifiers in the input resolve against this button, so label evaluates to
			// Fred.
			Object sampleObj = new Button("Fred");
			System.out.println("Value = " + e.eval(sampleObj, Expression.SCRIPT_EVAL));
		} catch (ParseException err) {
			System.out.println(err.getMessage());
		} catch (Exception bug) {
			System.out.println("Bug: " + bug.getMessage());
			bug.printStackTrace();
		}
		System.exit(0);
	}
}
