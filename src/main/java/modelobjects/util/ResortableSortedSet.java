package modelobjects.util;

import java.util.Comparator;
import java.util.SortedSet;

/**
 * A sorted set whose order can be changed after elements have been added.
 */
public interface ResortableSortedSet extends SortedSet
{
    /**
     * Resorts the elements by the given comparator, or by their natural order when it is null.
     */
    void sortBy(Comparator c);
}
