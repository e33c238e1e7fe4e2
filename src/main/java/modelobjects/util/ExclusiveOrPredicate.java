/*
 * Combines two predicates so that test is true exactly when one of them, but not both, is true;
 * both are always evaluated.
 */
package modelobjects.util;

public class ExclusiveOrPredicate implements Predicate {
    public ExclusiveOrPredicate(Predicate p1, Predicate p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public boolean test() {
        return p1.test() ^ p2.test();
    }

    private Predicate p1;
    private Predicate p2;
}
