package modelobjects.util;

/**
 * Creates a predicate that returns true only if p1 returns the same truth value
 * as p2
 * 
 * 
 */
public class IfAndOnlyIfPredicate implements Predicate
{
  private Predicate p1;
  private Predicate p2;

  public IfAndOnlyIfPredicate(Predicate p1, Predicate p2)
  {
    this.p1 = p1;
    this.p2 = p2;
  }

  @Override
  public boolean test()
  {
    // Both predicates are always evaluated; the result is true when both pass or both fail.
    if (p1.test() == p2.test())
      return true;
    else
      return false;
  }
}
