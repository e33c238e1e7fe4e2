package modelobjects.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders objects the opposite way to the comparator it is made from.
 */
public class ReverseComparator implements Comparator, Serializable
{
    private final Comparator comparator;

    private ReverseComparator(Comparator comparator)
    {
        this.comparator = comparator;
    }

    public static Comparator makeReverseComparator(Comparator comparator)
    {
        return new ReverseComparator(comparator);
    }

    public int compare(Object obj1, Object obj2)
    {
        return comparator.compare(obj2, obj1);
    }
}
