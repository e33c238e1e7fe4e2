package modelobjects.util;

import java.util.Set;

/**
 * A set whose elements have positions, as in a list.
 */
public interface IndexedSet extends Set
{
    Object getElementAt(int index);

    /** Returns the position of the element, or -1 when it is not in the set. */
    int indexOf(Object obj);
}
