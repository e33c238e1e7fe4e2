/*
 * Tests FileAdapterTable over a temporary folder holding alpha.txt (2500 bytes), an empty beta,
 * .hidden and a folder zeta. The tests check folders-first ordering, the Type and Size values,
 * sorting on a header click, how refresh treats the selection after a delete, and refresh after
 * the columns change.
 */
package modelobjects.util.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.table.JTableHeader;

import modelobjects.util.DefaultFileAdapter;
import modelobjects.util.FileAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAdapterTableTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	FileAdapterTable table;

	@Before
	public void setUp() throws Exception
	{
		FileOutputStream out = new FileOutputStream(tmp.newFile("alpha.txt"));
		// 2500 bytes appear in the Size column as 2.5, so the size is shown in thousands of bytes.
		out.write(new byte[2500]);
		out.close();
		tmp.newFile("beta");
		tmp.newFile(".hidden");
		tmp.newFolder("zeta");
		table = new FileAdapterTable();
		table.setDirectory(new DefaultFileAdapter(tmp.getRoot()));
	}

	/**
	 * Names are read from the row models in model order, so this gives the order the table model
	 * currently holds.
	 */
	static String[] names(FileAdapterTable table)
	{
		String[] result = new String[table.getRowCount()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((FileAdapter) table.getModelListTableModel().getRowModel(i)).getName();
		}
		return result;
	}

	@Test
	public void listsTheDirectoryFoldersFirstAndResortsOnHeaderClick()
	{
		// Folders come first and files follow by name; .hidden is not listed.
		assertArrayEquals(new String[] { "zeta", "alpha.txt", "beta" }, names(table));
		ModelListTableModel model = table.getModelListTableModel();
		assertEquals("Folder", model.getValueAt(0, 1));
		assertEquals("txt file", model.getValueAt(1, 1));
		assertEquals(2.5, model.getValueAt(1, 3));

		// Columns are 150, 80, 60, 40 and 120 wide: x = 190 is the Type header.
		JTableHeader header = table.getTableHeader();
		// The Name column covers x from 0 to 150 and Type from 150 to 230, so x = 190 falls on
		// Type.
		MouseEvent click = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 190, 5, 1,
				false, MouseEvent.BUTTON1);
		header.dispatchEvent(click);
		assertArrayEquals(new String[] { "zeta", "beta", "alpha.txt" }, names(table));
		// A second click on the same header reverses the whole order, and the folder moves to the
		// end.
		header.dispatchEvent(click);
		assertArrayEquals(new String[] { "alpha.txt", "beta", "zeta" }, names(table));
	}

	@Test
	public void refreshDropsADeletedSelectionAndKeepsTheRest()
	{
		// This selects alpha.txt and beta (rows 1 and 2).
		table.addRowSelectionInterval(1, 2);
		new File(tmp.getRoot(), "alpha.txt").delete();
		table.refresh();
		assertArrayEquals(new String[] { "zeta", "beta" }, names(table));
		// beta moves up from row 2 to row 1 and stays selected, while the deleted row's selection
		// is gone.
		assertArrayEquals(new int[] { 1 }, table.getSelectedRows());
	}

	@Test
	public void refreshAfterNewColumnsKeepsTheRows()
	{
		// Null entries drop those columns, which leaves two columns, Name and Size.
		table.setTableColumns("Name", null, null, "Size", null);
		table.setShowFolders(false);
		table.refresh();
		// With folders hidden, only alpha.txt and beta remain.
		assertEquals(2, table.getRowCount());
		assertEquals(2, table.getColumnCount());
	}
}
