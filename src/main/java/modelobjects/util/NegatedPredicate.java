package modelobjects.util;

/**
 * Simple utility class to wrap another Predicate and
 * return the logical inverse result.
 */
public class NegatedPredicate implements Predicate
{
	public NegatedPredicate( Predicate predicate )
	{
		this.predicate = predicate;
	}

	/**
	 * The wrapped predicate is evaluated on every call; nothing is cached.
	 */
	public boolean test()
	{
		return !predicate.test();
	}
	
	private Predicate predicate;
}
