package modelobjects.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * This class combines the best of all worlds in a set implementation. It
 * provides the following functionality:
 * <ul>
 * <li>Elements are kept in a list and indexed</li>
 * <li>Elements are sorted and it takes log(n) time to find an element by its
 * name</li>
 * <li>A comparator can be specified for comparison, or it uses
 * compareTo(Object).</li>
 * <li>List can be resorted periodically by calling the sortBy method
 * (withj or withoutj passing in a new Comparator object).
 * </ul>
 * 
 * <p/>
 * IndexedSortedSet provides extensive functionality similar to that of a Vector
 * or an ArrayList, plus a dynamically alterable sorting function. It is a
 * cross-breed between an implementation of an SortedSet interface and an
 * ArrayList
 * 
 * <p/>
 * IndexedSortedSet provides the following features:
 * <ul>
 * <li>Indexed and efficient retrieval of witems placed in the list</li>
 * <li>Elements are sorted as they're placed in the list, using the specified
 * comparator</li>
 * <li>Items can be located efficiently using the sort key</li>
 * <li>The sort function can be changed after elements have been added</li>
 * </ul>
 * 
 */
public class IndexedSortedSet extends AbstractSet implements SortedSet,
    IndexedSet, ResortableSortedSet, Serializable
{
  /**
   * Default initial capacity of the array list. Note that the underlying
   * ArrayList automatically expands when the maximum size is reached.
   */
  private static final int DEFAULT_INITIAL_CAPACITY = 8;

  /**
   * For subclasses and subsets, the minimum initial size of the array list
   */
  private static final int DEFAULT_MINIMUM_CAPACITY = 4;

  /** Stores the elements for which we maintain the order. */
  private ArrayList arrayList;

  /** Used for comparing the elements in the array list. */
  private Comparator comparator;

  // Initialisation and setup -------------------------------------------------

  /**
   * Constructs an IndexedSortedSet with the default initial capacity, using
   * java.lang.Comparable to compare elements.
   * 
   */
  public IndexedSortedSet()
  {
    this(null, DEFAULT_INITIAL_CAPACITY);
  }

  /**
   * Constructs an IndexedSortedSet with the default initial capacity, using the
   * specified comparator to compare elements.
   * 
   * @param comparator
   *          The comparator for sorting elements
   */
  public IndexedSortedSet(Comparator comparator)
  {
    this(comparator, DEFAULT_INITIAL_CAPACITY);
  }

  /**
   * Constructs an IndexedSortedSet with a specified initial capacity, using
   * java.lang.Comparable to compare elements.
   * 
   * @param initialCapacity
   *          The initial capacity of the array list (the array list will
   *          automatically grow when more elements are added)
   */
  public IndexedSortedSet(int initialCapacity)
  {
    this(null, initialCapacity);
  }

  /**
   * Constructs an IndexedSortedSet, using java.lang.Comparable to compare
   * elements. The set is initially populated with the elements in the
   * specified collection.
   * 
   * @param aColl
   *          The collection with which to initially populate the set
   */
  public IndexedSortedSet(Collection aColl)
  {
    // addAll goes through add, so each element is placed by binary search and elements that
    // compare equal are dropped.
    this(null, Math.max(aColl.size(), DEFAULT_MINIMUM_CAPACITY));
    addAll(aColl);
  }

  /**
   * Constructs an IndexedSortedSet, using the specified comparator to compare
   * elements. The set is initially populated with the elements in the
   * specified collection.
   * 
   * @param comparator
   *          The comparator for sorting elements
   * @param aColl
   *          The collection with which to initially populate the set
   */
  public IndexedSortedSet(Comparator comparator, Collection aColl)
  {
    this(comparator, Math.max(aColl.size(), DEFAULT_MINIMUM_CAPACITY));
    addAll(aColl);
  }

  /**
   * Constructs an IndexedSortedSet with a specified initial capacity, using the
   * specified comparator to compare elements. Note that the underlying
   * ArrayList automatically expands when the maximum size is reached.
   * 
   * @param comparator
   *          The comparator for sorting elements
   * @param initialCapacity
   *          The initial capacity of the array list
   */
  public IndexedSortedSet(Comparator comparator, int initialCapacity)
  {
    // add and addElement keep arrayList in ascending order under compare(), with no two elements
    // comparing as 0. binarySearch relies on this.
    arrayList = new ArrayList(initialCapacity);
    this.comparator = comparator;
  }

  /**
   * Recorded from the parameter comparator.
   * 
   * @see java.util.SortedSet#comparator()
   * @return the comparator the set uses for sorting
   */
  public Comparator comparator()
  {
    return comparator;
  }

  /**
   * Resorts the elements using the given comparator, which is then used for
   * all further comparisons.
   * 
   * @param c
   *          the comparator to sort by, or null for the natural ordering
   */
  public void sortBy(Comparator c)
  {
    // Sorts a copy, then rebuilds the list. Arrays.sort with a null comparator uses natural
    // ordering, matching compare() when comparator is null. The sort is stable, so elements equal
    // under c keep their previous relative order.
    Object[] elems = arrayList.toArray();
    Arrays.sort(elems, c);
    comparator = c;
    arrayList.clear();
    for (int i = 0, n = elems.length; i < n; i++)
      arrayList.add(elems[i]);
  }

  public int size()
  {
    return arrayList.size();
  }

  public Iterator iterator()
  {
    return arrayList.iterator();
  }

  public Object[] toArray()
  {
    return arrayList.toArray();
  }

  /**
   * @see java.util.Set#toArray(Object[])
   * @param a
   *          The array to fill in elements of the set
   * @return One array of elements in the set
   */
  public Object[] toArray(Object[] a)
  {
    return arrayList.toArray(a);
  }

  public void clear()
  {
    arrayList.clear();
  }

  /**
   * 
   * @param obj
   *          The element to add to the set
   * @return true if the element did not already exist in the list
   */
  public boolean add(Object obj)
  {
    // binarySearch returns the index of an equal element, or -(insertion point) - 1. For example,
    // searching for c in [b, d] gives -2, so insertPos is 1.
    int index = binarySearch(obj);
    if (index < 0)
    {
      int insertPos = -1 - index;
      arrayList.add(insertPos, obj);
      return true;
    }
    // An element that compares as 0 counts as already present, whatever equals() says.
    return false;
  }

  /**
   * 
   * @param obj
   *          The element to be removed
   * @return true if the element existed in the collection
   */
  public boolean remove(Object obj)
  {
    int index = binarySearch(obj);
    if (index >= 0)
    {
      arrayList.remove(index);
      return true;
    }
    return false;
  }

  /**
   * Adds an element to the set
   * 
   * @param obj
   *          The element to add
   * @return Index of the added element, or -1 if not added
   */
  public int addElement(Object obj)
  {
    int index = binarySearch(obj);
    if (index < 0)
    {
      int insertPos = -1 - index;
      arrayList.add(insertPos, obj);
      return insertPos;
    }
    return -1;

  }

  /**
   * Removes an element in the set
   * 
   * @param obj
   *          The element to remove
   * @return The index of the element removed, or -1 if not removed
   */
  public int removeElement(Object obj)
  {
    int index = binarySearch(obj);
    if (index >= 0)
    {
      arrayList.remove(index);
      return index;
    }
    return -1;
  }

  /**
   * Removes the element at the given position in the set and returns it.
   * 
   * @param index
   *          Index of the element which will be removed
   * @return The element removed
   */
  public Object removeElementAt(int index)
  {
    Object oldVal = getElementAt(index);
    arrayList.remove(index);
    return oldVal;
  }

  /**
   * @see java.util.SortedSet#first()
   * @return The first element in the set
   */
  public Object first()
  {
    // On an empty set this throws IndexOutOfBoundsException from ArrayList.
    return arrayList.get(0);
  }

  /**
   * @see java.util.SortedSet#last()
   * @return The last element in the set
   */
  public Object last()
  {
    return arrayList.get(arrayList.size() - 1);
  }

  /**
   * 
   * @param obj
   *          The element to search for
   * @return The index of the specified elelment in the set, or -1 for not
   *         present
   */
  public int indexOf(Object obj)
  {
    int index = binarySearch(obj);
    return (index < 0) ? -1 : index;
  }

  /**
   * @return the index that an element, if added, would have if inserted in the
   *         set
   * @param obj
   *          The object to search for
   */
  public int indexFrom(Object obj)
  {
    int index = binarySearch(obj);
    // Returns the insertion point when the element is absent. For [b, d], indexFrom(c) is 1 and
    // indexFrom(e) is 2.
    return (index < 0) ? -1 - index : index;
  }

  /**
   * @see modelobjects.util.IndexedSet#getElementAt(int)
   * @param index
   *          The index of the element to get
   * @return The element at the given index
   */
  public Object getElementAt(int index)
  {
    return arrayList.get(index);
  }

  /**
   * @see java.util.SortedSet#subSet(Object, Object)
   * @return the SortedSet
   * @param fromElem
   *          The start element
   * @param toElem
   *          The end element (exclusive)
   */
  public SortedSet subSet(Object fromElem, Object toElem)
  {
    if ((fromElem != null) && (toElem != null))
    {
      // fromElem equal to toElem is allowed and gives an empty view.
      if (compare(fromElem, toElem) > 0)
        throw new IllegalArgumentException("fromElem > toElem");
      return new SubSet(this, fromElem, toElem);
    }
    throw new NullPointerException();
  }

  /**
   * @see java.util.SortedSet#headSet(Object)
   * @return the SortedSet
   * @param toElem
   *          The end element (exclusive)
   */
  public SortedSet headSet(Object toElem)
  {
    // Inside SubSet a null bound means unbounded, so a null argument is rejected here.
    if (toElem == null)
      throw new NullPointerException();
    return new SubSet(this, null, toElem);
  }

  /**
   * @see java.util.SortedSet#tailSet(Object)
   * @return the SortedSet
   * @param fromElem
   *          the start element (inclusive)
   */
  public SortedSet tailSet(Object fromElem)
  {
    if (fromElem == null)
      throw new NullPointerException();
    return new SubSet(this, fromElem, null);
  }

  /** Internal search for the index of an element. */
  protected int binarySearch(Object obj)
  {
    int lo = 0;
    int hi = arrayList.size() - 1;

    // hi starts at size - 1, so an empty list skips the loop and returns -1 (insert at 0).
    while (hi >= lo)
    {
      int mid = (lo + hi) / 2;
      Object other = arrayList.get(mid);
      int cmp = compare(obj, other);
      if (cmp > 0)
        lo = mid + 1;
      else if (cmp < 0)
        hi = mid - 1;
      else
        return mid;
    }

    return -1 - lo;
  }

  /**
   * Internal comparison method, for comparing object1 with object2.
   * 
   * @param obj1
   *          The first object to compare
   * @param obj2
   *          The second object to compare
   * @return a positive value if obj1 comes after obj2, a negative value if obj1
   *         comes before obj2, and 0 if equal
   */
  protected int compare(Object obj1, Object obj2)
  {
    if (comparator != null)
    {
      return comparator.compare(obj1, obj2);
    }
    // Without a comparator, elements must implement Comparable or this cast throws
    // ClassCastException.
    return ((Comparable) obj1).compareTo(obj2);
  }

  /**
   * Live view over the parent. Bounds are resolved against the parent on every call, so later
   * changes to the parent show through. loBound is inclusive, hiBound is exclusive, and null means
   * unbounded.
   */
  static class SubSet extends AbstractSet implements SortedSet, Serializable
  {
    private IndexedSortedSet parent;
    private Object loBound;
    private Object hiBound;

    SubSet(IndexedSortedSet parent, Object loBound, Object hiBound)
    {
      this.parent = parent;
      this.loBound = loBound;
      this.hiBound = hiBound;
    }

    // ----------------------------------------------------------------
    // SortedSet method overrides
    // ----------------------------------------------------------------

    public int size()
    {
      // Example: for parent [a, c, e] with bounds b and e, indexFrom(b) = 1 and indexFrom(e) = 2,
      // so the size is 1 (only c). An element equal to hiBound sits at indexFrom(hiBound) and is
      // therefore excluded. A view whose bounds cross, such as headSet(a) of a view from c, is
      // empty.
      int lo = (loBound == null) ? 0 : parent.indexFrom(loBound);
      int hi = (hiBound == null) ? parent.size() : parent.indexFrom(hiBound);
      return Math.max(hi - lo, 0);
    }

    public Iterator iterator()
    {
      return new SubsetIterator(parent, loBound, hiBound);
    }

    public Comparator comparator()
    {
      return parent.comparator();
    }

    public Object first()
    {
      int pos = (loBound == null) ? 0 : parent.indexFrom(loBound);
      if (size() == 0)
        throw new NoSuchElementException();
      return parent.getElementAt(pos);
    }

    public Object last()
    {
      int pos = (hiBound == null) ? parent.size() - 1 : parent
          .indexFrom(hiBound) - 1;
      if (size() == 0)
        throw new NoSuchElementException();
      return parent.getElementAt(pos);
    }

    // ----------------------------------------------------------------
    // Sub-range views
    // ----------------------------------------------------------------

    public SortedSet subSet(Object fromElem, Object toElem)
    {
      if ((fromElem != null) && (toElem != null))
      {
        if (loBound != null && parent.compare(loBound, fromElem) > 0)
          fromElem = loBound;
        if (hiBound != null && parent.compare(hiBound, toElem) < 0)
          toElem = hiBound;
        return parent.subSet(fromElem, toElem);
      }
      throw new NullPointerException();
    }

    public SortedSet headSet(Object toElem)
    {
      if (toElem == null)
        throw new NullPointerException();
      if (hiBound != null && parent.compare(hiBound, toElem) < 0)
        toElem = hiBound;
      return new SubSet(parent, loBound, toElem);
    }

    public SortedSet tailSet(Object fromElem)
    {
      if (fromElem == null)
        throw new NullPointerException();
      if (loBound != null && parent.compare(loBound, fromElem) > 0)
        fromElem = loBound;
      return new SubSet(parent, fromElem, hiBound);
    }

  }

  /**
   * Walks the parent's list iterator from the start and prefetches one element, so hasNext needs
   * no lookahead. ArrayList iterators are fail-fast, so a structural change to the parent throws
   * ConcurrentModificationException on the next advance.
   */
  static class SubsetIterator implements Iterator, Serializable
  {
    private IndexedSortedSet parent;
    private Object loBound;
    private Object hiBound;

    SubsetIterator(IndexedSortedSet parent, Object loBound, Object hiBound)
    {
      this.parent = parent;
      this.loBound = loBound;
      this.hiBound = hiBound;
      iter = parent.iterator();
      advanceToFirst();
    }

    // ----------------------------------------------------------------
    // Iterator method implementations
    // ----------------------------------------------------------------

    public boolean hasNext()
    {
      if (nextElem != NO_NEXT_VALUE)
        return true;
      return false;
    }

    public Object next()
    {
      if (nextElem == NO_NEXT_VALUE)
        throw new NoSuchElementException();
      Object result = nextElem;
      advanceToNext();
      return result;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }

    // ----------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------

    private void advanceToFirst()
    {
      // Linear skip past elements below loBound. The first element at or above loBound ends the
      // scan, and if it is already at or beyond hiBound the iterator is empty.
      nextElem = NO_NEXT_VALUE;
      while (iter.hasNext())
      {
        Object elem = iter.next();
        if (loBound == null || parent.compare(elem, loBound) >= 0)
        {
          if (hiBound == null || parent.compare(elem, hiBound) < 0)
            nextElem = elem;
          break;
        }
      }
    }

    private void advanceToNext()
    {
      nextElem = NO_NEXT_VALUE;
      if (iter.hasNext())
      {
        Object elem = iter.next();
        // Once an element reaches hiBound, nothing later can be in range, because the parent is
        // sorted.
        if (hiBound == null || parent.compare(elem, hiBound) < 0)
          nextElem = elem;
      }
    }

    /**
     * This private sentinel is never handed out, so it cannot equal a parent element. That keeps
     * the end of iteration distinct from a stored null.
     */
    private static final Object NO_NEXT_VALUE = new Object();

    private Iterator iter;
    private Object nextElem;
  }

  public static void main(String[] args)
  {

    // Reverses the natural order. Its equals always returns false, which only means this
    // comparator never counts as equal to another.
    Comparator reverse = new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        return -(((Comparable) o1).compareTo(o2));
      }

      public boolean equals(Object obj)
      {
        return false;
      }
    };
    IndexedSortedSet s = new IndexedSortedSet();
    s.add("this");
    s.add("is");
    s.add("a");
    s.add("zebra");
    s.add("test");
    s.add("of");
    // In natural String order uppercase letters sort before lowercase, so this element comes
    // first.
    s.add("IndexedSortedSet");
    System.out.println(s);
    // "zebra" is greater than "z", so it falls outside this range. The next line excludes it too,
    // because the upper bound is exclusive.
    System.out.println(s.subSet("a", "z"));
    System.out.println(s.subSet("a", "zebra"));
    System.out.println("indexOf(of) = " + s.indexOf("of"));
    System.out.println("indexOf(foo) = " + s.indexOf("foo"));
    System.out.println(s.headSet("test"));
    System.out.println(s.tailSet("test"));
    System.out.println("Reversing...");
    s.sortBy(reverse);
    System.out.println(s);
    // Under the reversed order "zebra" comes before "a", so this range is valid.
    System.out.println(s.subSet("zebra", "a"));
  }

}
