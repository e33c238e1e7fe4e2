/*
 * Checks SortedArrayList. main prints whether the words sort and then four orderings of them.
 * indexOf answers -1 for absent values, and an insert at an explicit index can break the order
 * until sort is called.
 */
package modelobjects.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SortedArrayListTest
{
    @Test
    public void mainPrintsWordsAscendingDescendingAndReversed()
    {
        String out = UtilProgramsTest.captureOut(() -> SortedArrayList.main(new String[] { "pear", "apple", "fig" }));
        assertEquals(Arrays.asList("isSorted = true",
                                   "list(1) = [apple, fig, pear]",
                                   "list(2) = [pear, fig, apple]",
                                   "list(3) = [apple, fig, pear]",
                                   "list(4) = [pear, fig, apple]"),
                     Arrays.asList(out.split("\\R")));
    }

    @Test
    public void indexOfFollowsTheListContract()
    {
        // add without an index keeps ascending order, so after b, d, a the list is a, b, d and d
        // is at index 2.
        SortedArrayList list = new SortedArrayList();
        list.add("b");
        list.add("d");
        list.add("a");
        assertEquals(2, list.indexOf("d"));
        assertEquals(-1, list.indexOf("c"));
        // z sorts past the last element, yet indexOf still answers -1 rather than an insertion
        // point.
        assertEquals(-1, list.indexOf("z"));
        assertFalse(list.contains("c"));

        // An insert at a given index that breaks the order leaves the list unsorted.
        list.add(0, "z");
        assertFalse(list.isSorted());
        // The list is now z, a, b, d, and d is still found at index 3 although the order is
        // broken.
        assertEquals(3, list.indexOf("d"));
        list.sort(true);
        assertTrue(list.isSorted());
        assertEquals(Arrays.asList("a", "b", "d", "z"), list);
    }
}
