/*
 * Checks the expression parser and evaluator under the two evaluation rules, JAVA_EVAL and
 * SCRIPT_EVAL. Each test parses source text, evaluates it against a root object, and checks the
 * value or the failure. The helper eval parses and evaluates in one step. assertFails goes through
 * evaluate, which reports failure in the returned EvaluationResult. Bean offers getters and Holder
 * a public field of the same name, so getter and field lookup can be told apart.
 */
package modelobjects.expr;

import static modelobjects.expr.Expression.JAVA_EVAL;
import static modelobjects.expr.Expression.SCRIPT_EVAL;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class ExprParserTest {

	public static class Bean {
		public String getLabel() { return "Fred"; }
		public Bean getChild() { return new Bean(); }
		public Vector getItems() { Vector v = new Vector(); v.add("a"); v.add("b"); return v; }
		public Object[] getArr() { return new Object[] {"x", "y"}; }
	}

	public static class Holder {
		public String label = "field";
	}

	private static final int[] RULES = {JAVA_EVAL, SCRIPT_EVAL};

	private static Object eval(String src, Object root, int rule) throws Exception {
		return new ExprParser().parse(src).eval(root, rule);
	}

	/**
	 * evaluate reports an error as the exception in its result, so failure shows as a non-null
	 * exception; src serves as the assertion message.
	 */
	private static void assertFails(String src, Object root, int rule) {
		EvaluationResult r = new ExprParser().parse(src).evaluate(root, null, rule);
		assertNotNull(src, r.getException());
	}

	@Test
	public void parsesPrintsAndEvaluatesLikeMain() throws Exception {
		ExprParser p = new ExprParser();
		p.addImportedClass(Math.class);
		p.addImportedClass(Integer.class);
		Expression e = p.parse("label.length() > 2 && true");
		assertEquals("(((label.length()) > 2) && true)", e.toString());
		assertEquals(Boolean.TRUE, e.eval(new Bean(), SCRIPT_EVAL));
		e = p.parse("max(3,4)*2");
		assertEquals("((java.lang.Math.max(3,4)) * 2)", e.toString());
		// The result equals the Integer 8, so max(3,4) resolves to the int overload and stays an
		// int.
		assertEquals(8, e.eval(new Bean(), SCRIPT_EVAL));
	}

	@Test
	public void arithmeticAndUnaryUnderBothRules() throws Exception {
		for (int rule : RULES) {
			// Division of two ints gives the Double 3.5 under both rules, while subtraction and
			// remainder stay Integer.
			assertEquals(3.5, eval("7 / 2", null, rule));
			// Subtraction groups to the left: (8 - 3) - 2 = 3, where the other grouping would give
			// 7.
			assertEquals(3, eval("8 - 3 - 2", null, rule));
			assertEquals(3, eval("7 % 4", null, rule));
			assertEquals(-6, eval("-(2) * 3", null, rule));
			assertEquals("a1", eval("\"a\" + 1", null, rule));
			assertEquals(Boolean.TRUE, eval("!false", null, rule));
			assertFails("\"a\" - 1", null, rule);
			assertFails("!1", null, rule);
		}
	}

	@Test
	public void comparisonRules() throws Exception {
		// The same source gives false under JAVA_EVAL and true under SCRIPT_EVAL; likewise null
		// equals the empty string only under SCRIPT_EVAL.
		assertEquals(Boolean.FALSE, eval("5 == 5", null, JAVA_EVAL));
		assertEquals(Boolean.TRUE, eval("5 == 5", null, SCRIPT_EVAL));
		assertEquals(Boolean.FALSE, eval("null == \"\"", null, JAVA_EVAL));
		assertEquals(Boolean.TRUE, eval("null == \"\"", null, SCRIPT_EVAL));
		assertEquals(Boolean.TRUE, eval("\"a\" < \"b\"", null, SCRIPT_EVAL));
		assertFails("\"a\" < \"b\"", null, JAVA_EVAL);
		// An int and a double compare numerically under both rules.
		for (int rule : RULES)
			assertEquals(Boolean.TRUE, eval("2 <= 2.0 && 3 > 2", null, rule));
	}

	@Test
	public void shortCircuitRules() throws Exception {
		// SCRIPT_EVAL takes strings as operands of ||, JAVA_EVAL rejects them.
		assertEquals(Boolean.TRUE, eval("\"\" || \"x\"", null, SCRIPT_EVAL));
		assertFails("\"\" || \"x\"", null, JAVA_EVAL);
		for (int rule : RULES) {
			// Bean has no property nosuch, so these pass only if the right operand is never
			// evaluated.
			assertEquals(Boolean.FALSE, eval("false && nosuch", new Bean(), rule));
			assertEquals(Boolean.TRUE, eval("true || nosuch", new Bean(), rule));
		}
	}

	@Test
	public void indexRules() throws Exception {
		// SCRIPT_EVAL indexes a Vector and cuts the index 1.9 down to 1. JAVA_EVAL rejects both of
		// these cases and accepts only the array with an int index.
		assertEquals("b", eval("items[1]", new Bean(), SCRIPT_EVAL));
		assertFails("items[1]", new Bean(), JAVA_EVAL);
		assertEquals("y", eval("arr[1.9]", new Bean(), SCRIPT_EVAL));
		assertFails("arr[1.9]", new Bean(), JAVA_EVAL);
		assertEquals("y", eval("arr[1]", new Bean(), JAVA_EVAL));
		// getBytes of Fred returns a byte array, and element 1 comes back as the Byte for r.
		for (int rule : RULES)
			assertEquals((byte) 'r', eval("label.getBytes()[1]", new Bean(), rule));
	}

	@Test
	public void propertyIndexCallAndCtorLookup() throws Exception {
		Hashtable dict = new Hashtable();
		dict.put("k", "v");
		// With a Hashtable root, a bare name reads the value under that key.
		assertEquals("v", eval("k", dict, JAVA_EVAL));
		assertEquals("Fred", eval("child.label", new Bean(), JAVA_EVAL));
		assertEquals(2, eval("arr.length", new Bean(), JAVA_EVAL));
		assertEquals(2, eval("items.length", new Bean(), SCRIPT_EVAL));
		assertFails("items.length", new Bean(), JAVA_EVAL);
		// Holder has no getter, so label reads its public field.
		assertEquals("field", eval("label", new Holder(), JAVA_EVAL));
		assertEquals("red", eval("label.substring(1)", new Bean(), JAVA_EVAL));
		assertEquals(2, eval("java.lang.Math.min(2,3)", null, JAVA_EVAL));
		assertEquals(2, eval("new java.lang.StringBuffer(\"ab\").length()", null, JAVA_EVAL));
		Bean root = new Bean();
		assertSame(root, eval("this", root, JAVA_EVAL));
	}

	@Test
	public void badExpressionAndEvaluationResult() {
		ExprParser p = new ExprParser();
		try {
			// An incomplete expression fails in parse itself, with a ParseException.
			p.parse("3 +");
			fail();
		} catch (ParseException e) {
			assertTrue(e.getMessage().startsWith("Error: "));
		}
		try {
			p.parse("label )");
			fail();
		} catch (ParseException e) {
			assertTrue(e.getMessage().contains("Syntax error after label"));
		}
		// An unknown property gives a null value and the exception in the result.
		EvaluationResult r = p.parse("nosuch").evaluate(new Bean(), null, SCRIPT_EVAL);
		assertNull(r.getValue());
		assertTrue(r.getException().getMessage().startsWith("No such property: nosuch"));
		// The converter gets the evaluated value and its return becomes the result value.
		PostEvalConverter upper = v -> "Fred".equals(v) ? "FRED" : v;
		r = p.parse("label").evaluate(new Bean(), upper, SCRIPT_EVAL);
		assertNull(r.getException());
		assertEquals("FRED", r.getValue());
	}

	@Test
	public void lexesLeadingDotNumberAndOctalEscape() throws Exception {
		assertEquals(1.5, eval(".5 + 1", null, JAVA_EVAL));
		// The escape \0 is one character, so the string has length 2; \101 is octal for A.
		assertEquals(2, eval("\"a\\0\".length()", null, JAVA_EVAL));
		assertEquals("A\0", eval("\"\\101\\0\"", null, JAVA_EVAL));
	}

	@Test
	public void nonCanonicalBooleanIsNormalised() throws Exception {
		// A Boolean made with new, not the shared Boolean.FALSE, still counts as false for ||.
		assertEquals(Boolean.TRUE, eval("new java.lang.Boolean(false) || true", null, JAVA_EVAL));
	}

	@Test
	public void propertyCacheFollowsGetterThenField() throws Exception {
		// One parsed expression is evaluated over roots of two classes; the repeated Holder call
		// checks that it still reads the field.
		Expression e = new ExprParser().parse("label");
		assertEquals("Fred", e.eval(new Bean(), JAVA_EVAL));
		assertEquals("field", e.eval(new Holder(), JAVA_EVAL));
		assertEquals("field", e.eval(new Holder(), JAVA_EVAL));
	}

	@Test
	public void callAndCtorFollowTheClassesOfEachEvaluation() throws Exception {
		Expression call = new ExprParser().parse("s.indexOf(k)");
		Expression ctor = new ExprParser().parse("new java.lang.StringBuffer(k).length()");
		Hashtable dict = new Hashtable();
		dict.put("s", "abc");
		dict.put("k", "c");
		assertEquals(2, call.eval(dict, JAVA_EVAL));
		assertEquals(1, ctor.eval(dict, JAVA_EVAL));
		// With k the Integer 99, indexOf(int) takes 99 as the char c and still gives 2, while
		// StringBuffer(int) takes it as a capacity, giving length 0.
		dict.put("k", 99);
		assertEquals(2, call.eval(dict, JAVA_EVAL));
		assertEquals(0, ctor.eval(dict, JAVA_EVAL));
		dict.put("k", "c");
		// A StringBuffer receiver now supplies indexOf(String), which also gives 2.
		dict.put("s", new StringBuffer("abc"));
		assertEquals(2, call.eval(dict, JAVA_EVAL));
	}

	@Test
	public void readerParsesSemicolonSeparatedExpressions() throws Exception {
		// Each parse() call reads the next semicolon-separated expression; once none is left,
		// parse throws ParseException.
		ExprParser p = new ExprParser(new StringReader("1 + 2; label"));
		assertEquals("(1 + 2)", p.parse().toString());
		assertEquals("Fred", p.parse().eval(new Bean(), SCRIPT_EVAL));
		try {
			p.parse();
			fail();
		} catch (ParseException end) {
		}
	}

	@Test
	public void evaluatedExpressionSurvivesSerialization() throws Exception {
		Expression e = new ExprParser().parse("new java.lang.StringBuffer(\"ab\").length()");
		// Evaluating before writeObject checks that the state a first evaluation leaves behind
		// serializes and still works after readObject.
		assertEquals(2, e.eval(null, JAVA_EVAL));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(e);
		e = (Expression) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(2, e.eval(null, JAVA_EVAL));
	}
}
