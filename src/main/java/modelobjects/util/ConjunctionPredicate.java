package modelobjects.util;

/**
 * this class allows two predicates to be combined to form a compound predicate. In order for the compound predicate to be true, the first predicate must be true AND the second predicate must be true.
 */
public class ConjunctionPredicate implements Predicate {
    /**
     * construct a compound predicate 
     * @param first
     * @param second
     */
    public ConjunctionPredicate(Predicate first, Predicate second) {
        this.first=first;
        this.second=second;
    }

    public boolean test() {
        if (first.test() && second.test())
            return true;
        else
            return false;
    }
    
    private Predicate first, second;
}
