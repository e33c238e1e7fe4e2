package modelobjects.util;

public interface Predicate {
	
	/** Test the predicate and answer the result of the test */
	
	public boolean test();
}
