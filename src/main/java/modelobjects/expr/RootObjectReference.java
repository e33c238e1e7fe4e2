package modelobjects.expr;

/**
 * node in the expression tree which represents the root object ("this")
 */
class RootObjectReference extends Expression {

	/**
	 * the root is where references start, so it is handed on as it is,
	 * without post-evaluation conversion
	 */
	public Object eval(Object rootObject, PostEvalConverter cvtr, int rule) {
		return rootObject;
	}

	protected Object eval1(Object rootObject, PostEvalConverter cvtr, int rule) throws Exception {
		return rootObject;
	}

	public String toString() {
		return "this";
	}
}
