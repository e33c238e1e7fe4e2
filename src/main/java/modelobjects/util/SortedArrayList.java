package modelobjects.util;

import java.util.ArrayList;
import java.util.Comparator;

import modelobjects.util.swing.ModelListTableModel;
import modelobjects.util.swing.TableColumnAdapter;

/**
 *  An {@link java.util.ArrayList} that is maintained in sorted order.
 *  The default mechanism for comparing the objects is the 
 *  {@link DefaultComparator} object; 
 *  use {@link #setSortComparator(java.util.Comparator)} to 
 *  set a different comparator.  
 *
 *  <p>Because {@link #add} inserts the specified object in sorted order, 
 *  specifying an index value is counterproductive.</p>
 */

public class SortedArrayList extends ArrayList
{
    /*------------------------------------------------------------------------
    |  CONSTRUCTION
    +-----------------------------------------------------------------------*/

    /**
     *  Create an empty <code>SortedArrayList</code> with a 
     *  <code>DefaultComparator</code> object.
     *  Use {@link #setSortComparator(java.util.Comparator)} to provide a
     *  different comparator.
     */
    public SortedArrayList()
    {
        this(DefaultComparator.getInstance());
    }


    /**
     *  Create an empty <code>SortedArrayList</code> with the specified
     *  sort comparator.
     *  Use {@link #setSortComparator(java.util.Comparator)} to provide a
     *  different comparator.
     */
    public SortedArrayList(Comparator comparator)
    {
        // This class is built on top of ModelListTableModel.
        //
        // ModelListTableModel maintains sorted order itself, utilizing
        // the model objects list -- the ArrayList that caused the 
        // ModelListTableModel object to be created in the first
        // place.  In the case of this class, SortedArrayList, the
        // model objects list is itself.
    
        sortComparator = comparator;
        tableColumnAdapter = new WholeObjectTableColumnAdapter(comparator);
        TableColumnAdapter[] tableColumnAdapters = { tableColumnAdapter };
        tableModel = new ModelListTableModel(Object.class, tableColumnAdapters,
                                             this);
    
        // Start out sorted in ascending order.
        
        tableModel.sortByColumn(0, true);
    }


    /*------------------------------------------------------------------------
    |  'java.util.List' INTERFACE METHODS (partial)
    +-----------------------------------------------------------------------*/

    public int indexOf(Object obj)
    {
        if (tableModel.getSortComparator() != null)
            return Math.max(tableModel.getIndexOf(obj), -1);

        return super.indexOf(obj);
    }


    /*------------------------------------------------------------------------
    |  METHODS
    +-----------------------------------------------------------------------*/
 
    /**
     *  Get the comparator used for sorting the objects.
     */
    public Comparator getSortComparator()
    {
        return sortComparator;
    }


    /**
     *  Sort the objects using the specified comparator.
     */
    public void setSortComparator(Comparator comparator)
    {
        sortComparator = comparator;
        tableColumnAdapter.setRowComparator(comparator);
        tableModel.sortByColumn(0, true);
    }


    public boolean add(Object obj)
    {
        tableModel.insertRowMaintainSort(obj);
        return true;
    }


    /**
     *  Inserts the specified element at the specified position 
     *  in this list and notifies the table model of the change.
     */
    public void add(int index, Object obj)
    {
        super.add(index, obj);
        tableModel.rowChanged(index);
    }


    public Object set(int index, Object obj)
    {
        Object prev = super.set(index, obj);
        tableModel.rowChanged(index);
        return prev;
    }


    /**
     *  Tells whether the list is sorted, that is, whether the table
     *  model has a sort comparator.
     */
    public boolean isSorted()
    {
        if (tableModel.getSortComparator() != null)
            return true;

        return false;
    }


    /**
     *  Sort the array list in ascending or descending order using the
     *  current comparator.
     */
    public void sort(boolean sortOrderAsc)
    {
        tableModel.sortByColumn(0, sortOrderAsc);
    }


    static class WholeObjectTableColumnAdapter extends TableColumnAdapter
    {
        public WholeObjectTableColumnAdapter(Comparator comparator)
        {
            super("", false, Object.class, 100, 100, 100);
            setRowComparator(comparator);
        }

	
        public Object getColumnValue(Object rowModel, int rowIndex)
        {
            return rowModel;
        }


        public void setColumnValue(Object rowModel, Object newValue)
        {
            // Changes through the column value mechanism are ignored.
            // All changes to a row must go through the set() method.
        }
    }


    TableColumnAdapter   tableColumnAdapter;
    ModelListTableModel  tableModel;
    Comparator           sortComparator;


    /*------------------------------------------------------------------------
    |  EXECUTION
    +-----------------------------------------------------------------------*/

    public static void main(String[] args)
    {
        SortedArrayList list = new SortedArrayList();
        for (int i = 0; i < args.length; i++)
            list.add(args[i]);

        System.out.println("isSorted = " + list.isSorted());
        System.out.println("list(1) = " + list);
        list.sort(false);
        System.out.println("list(2) = " + list);
        list.sort(true);
        System.out.println("list(3) = " + list);

        Comparator reverseComparator = 
                ReverseComparator.makeReverseComparator(DefaultComparator.getInstance());
        list.setSortComparator(reverseComparator);
        System.out.println("list(4) = " + list);
    }
}
