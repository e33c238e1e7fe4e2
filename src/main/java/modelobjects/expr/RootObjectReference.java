package modelobjects.expr;

/**
 * node in the expression tree which represents the root object ("this")
 */
class RootObjectReference extends Expression {

	protected Object eval1(Object rootObject, PostEvalConverter cvtr, int rule) throws Exception {
		return rootObject;
	}

	public String toString() {
		return "this";
	}
}
