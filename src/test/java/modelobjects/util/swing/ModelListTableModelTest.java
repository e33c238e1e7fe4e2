/*
 * Tests ModelListTableModel over four strings shown in a text column and a length column. The
 * tests cover sorting in either direction, null-first ordering, inserting in sorted order, delete
 * and replace, header-click sorting with its direction icon, row-sorter updates and renumbering
 * when a column is removed. They also check that BeanListTableModel shows bean properties as
 * columns, including editability and write-through.
 */
package modelobjects.util.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import org.junit.Before;
import org.junit.Test;

public class ModelListTableModelTest
{
	/** Column 0 shows the string, column 1 its length (null for ""). */
	static TableColumnAdapter[] columns()
	{
		// The second argument follows the editability the tests expect: true for Text, false for
		// Length. The header test relies on column 0 being 50 pixels wide.
		return new TableColumnAdapter[] {
				new TableColumnAdapter("Text", true, String.class, 10, 50, 100)
				{
					public Object getColumnValue(Object rowModel, int rowNumber)
					{
						return rowModel;
					}

					// The setter is empty, so a cell edit here changes nothing.
					public void setColumnValue(Object rowModel, Object value)
					{
					}
				}, new TableColumnAdapter("Length", false, Integer.class, 10, 50, 100)
				{
					public Object getColumnValue(Object rowModel, int rowNumber)
					{
						int n = ((String) rowModel).length();
						return n == 0 ? null : Integer.valueOf(n);
					}

					public void setColumnValue(Object rowModel, Object value)
					{
					}
				} };
	}

	ModelListTableModel model;

	@Before
	public void setUp()
	{
		// The rows start unsorted in the order ccc, a, "", bb.
		model = new ModelListTableModel(String.class, columns(),
				new ArrayList(Arrays.asList("ccc", "a", "", "bb")));
	}

	@Test
	public void sortsByColumnAndDirection()
	{
		assertFalse(model.isSorted());
		// The first sort on a column is ascending, and sorting the same column again reverses it.
		model.sortByColumn(0);
		assertEquals(Arrays.asList("", "a", "bb", "ccc"), model.getContents());
		model.sortByColumn(0);
		assertEquals(Arrays.asList("ccc", "bb", "a", ""), model.getContents());
		assertFalse(model.isSortedInAscendingOrder());
		// Null values sort first.
		model.sortByColumn(1, true);
		assertEquals(Arrays.asList("", "a", "bb", "ccc"), model.getContents());
		assertEquals(1, model.getSortColumn());

		model.getColumnAdapter(0).setColumnSortable(false);
		// Once column 0 is not sortable, the request is ignored and the sort stays on column 1.
		model.sortByColumn(0, false);
		assertEquals(1, model.getSortColumn());
		assertEquals("bb", model.getValueAt(2, 0));
		assertEquals(2, model.getValueAt(2, 1));
		assertTrue(model.isCellEditable(0, 0));
		assertFalse(model.isCellEditable(0, 1));
	}

	@Test
	public void insertsInSortedPlaceDeletesAndReplaces()
	{
		// The model is not sorted yet, so the new row is appended at index 4.
		model.insertRowMaintainSort("dd");
		assertEquals("dd", model.getRowModel(4));
		model.sortByColumn(0, false);
		// In descending order, "b" lands between "bb" and "a".
		model.insertRowMaintainSort("b");
		assertEquals(Arrays.asList("dd", "ccc", "bb", "b", "a", ""), model.getContents());
		try {
			// Inserting an equal row throws IllegalStateException.
			model.insertRowMaintainSort("bb");
			fail();
		}
		catch (IllegalStateException expected) {
		}
		// The result matches -(insertion point) - 1: "aa" would go at index 4, before "a", giving
		// -5.
		assertEquals(-5, model.getIndexOf("aa"));

		model.delete("bb");
		// Deleting a row that is not present leaves the list as it is.
		model.delete("zz");
		assertEquals(Arrays.asList("dd", "ccc", "b", "a", ""), model.getContents());
		// dd, c, b, a, "" is still descending, so the model stays sorted.
		model.replaceRow("c", 1);
		assertTrue(model.isSorted());
		// zz after c breaks the descending order, so the model is no longer marked sorted, yet zz
		// is still found at index 2.
		model.replaceRow("zz", 2);
		assertFalse(model.isSorted());
		assertEquals(2, model.getIndexOf("zz"));
	}

	@Test
	public void headerClickSortsAndHeaderShowsTheDirection()
	{
		ModelTable table = new ModelTable(model);
		JTableHeader header = table.getTableHeader();
		// Column 0 is 50 wide, so x = 70 lies on column 1.
		MouseEvent click = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 70, 5, 1,
				false, MouseEvent.BUTTON1);
		header.dispatchEvent(click);
		assertEquals(1, model.getSortColumn());
		assertTrue(model.isSortedInAscendingOrder());
		header.dispatchEvent(click);
		assertFalse(model.isSortedInAscendingOrder());

		// Only the sorted column's header renderer shows the descending icon from the look and
		// feel; the other header shows none.
		JLabel sorted = (JLabel) table.getColumnModel().getColumn(1).getHeaderRenderer()
				.getTableCellRendererComponent(table, "Length", false, false, -1, 1);
		assertEquals("Length", sorted.getText());
		assertSame(UIManager.getIcon("Table.descendingSortIcon"), sorted.getIcon());
		JLabel other = (JLabel) table.getColumnModel().getColumn(0).getHeaderRenderer()
				.getTableCellRendererComponent(table, "Text", false, false, -1, 0);
		assertNull(other.getIcon());
	}

	@Test
	public void newContentsReachATableWithARowSorter()
	{
		JTable table = new JTable(model);
		// With an auto-created row sorter, the table's row count follows setContents only if the
		// model reports the change.
		table.setAutoCreateRowSorter(true);
		model.setContents(new ArrayList(Arrays.asList("x", "yy")));
		assertEquals(2, table.getRowCount());
		model.setContents(new ArrayList());
		assertEquals(0, table.getRowCount());
	}

	@Test
	public void removingAColumnRenumbersTheColumnsAfterIt()
	{
		// Sorted by length, the rows are "", a, bb, ccc.
		model.sortByColumn(1, true);
		assertEquals("a", model.getValueAt(1, 0));
		// Removing column 0 makes Length model column 0, and the sort column shifts from 1 to 0.
		model.removeColumn(0, 0);
		assertEquals(0, model.getTableColumnModel().getColumn(0).getModelIndex());
		assertEquals(1, model.getValueAt(1, 0));
		assertEquals(0, model.getSortColumn());
		// Removing the sort column leaves the model unsorted.
		model.removeColumn(0, 0);
		assertFalse(model.isSorted());
	}

	/**
	 * name has a getter and setter, while size has only a getter.
	 */
	public static class Item
	{
		private String name;

		public Item(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public int getSize()
		{
			return name.length();
		}
	}

	@Test
	public void beanListTableModelShowsBeanProperties() throws Exception
	{
		Item item = new Item("abc");
		// With true, an extra leading column appears; at row 1 it holds 2, one more than the row
		// index, and the property columns shift right by one.
		BeanListTableModel beans = new BeanListTableModel(Item.class, true,
				new String[] { "name", "size" }, new String[] { "Name", "Size" },
				new ArrayList(Arrays.asList(new Item("x"), item)));
		assertEquals(3, beans.getColumnCount());
		assertEquals(2, beans.getValueAt(1, 0));
		assertEquals("abc", beans.getValueAt(1, 1));
		// The size getter returns a primitive int, so the column class is int's type rather than
		// Integer.
		assertEquals(Integer.TYPE, beans.getColumnClass(2));
		assertTrue(beans.isCellEditable(1, 1));
		// size has no setter, so its cell is not editable.
		assertFalse(beans.isCellEditable(1, 2));
		// The edit writes through to the bean, and the size column then shows the new length, 5.
		beans.setValueAt("hello", 1, 1);
		assertEquals("hello", item.getName());
		assertEquals(5, beans.getValueAt(1, 2));
		assertEquals("Size", beans.getTableColumnModel().getColumn(2).getHeaderValue());
	}
}
