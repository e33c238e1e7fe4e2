/*
 * Orders objects by casting the first to Comparable and calling compareTo with the second;
 * getInstance hands out one shared instance.
 */
package modelobjects.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares Comparable objects by their natural order.
 */
public class DefaultComparator implements Comparator, Serializable
{
    private static final DefaultComparator instance = new DefaultComparator();

    public static Comparator getInstance()
    {
        return instance;
    }

    public int compare(Object obj1, Object obj2)
    {
        // A first argument that is null or not Comparable throws here rather than being ordered.
        return ((Comparable) obj1).compareTo(obj2);
    }
}
