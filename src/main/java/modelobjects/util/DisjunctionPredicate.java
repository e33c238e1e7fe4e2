package modelobjects.util;

/**
 * this class allows two predicates to be combined to form a compound predicate. In order for the compound predicate to be true, the first predicate must be true OR the second predicate must be true (or both predicates are true).
 */
public class DisjunctionPredicate implements Predicate {
    /**
     * construct a compound predicate 
     * @param first
     * @param second
     */
    public DisjunctionPredicate(Predicate first, Predicate second) {
        this.first=first;
        this.second=second;
    }

    public boolean test() {
        if (first.test() || second.test())
            return true;
        else
            return false;
    }
    
    private Predicate first, second;
}
