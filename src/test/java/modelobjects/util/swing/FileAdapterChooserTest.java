/*
 * Tests the file choosers, the file tree and its refresh against a temporary folder that holds
 * A.java, b.txt, .C.java and an empty folder sub. The full-chooser tests check which node starts
 * selected, what the table lists under a *.java filter, how tree selection sets the current
 * directory, and how the property editor's Browse and Clear buttons fill and empty its field. The
 * async-chooser tests read tree nodes on the event thread and poll until the root's listing
 * replaces its "Loading..." child. The refresh tests change the folder or an item list, call
 * refresh, and compare the child names. SwingFinder locates components inside a chooser that is
 * never shown.
 */
package modelobjects.util.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import modelobjects.util.DefaultFileAdapter;
import modelobjects.util.DefaultFileAdapterFactory;
import modelobjects.util.FileAdapter;
import modelobjects.util.FileAdapterNameFilter;
import modelobjects.util.FileAdapterPropertyEditor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAdapterChooserTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File dir;

	@Before
	public void setUp() throws Exception
	{
		// The rule makes a fresh root for each test, so every test starts from the same four
		// entries made below.
		dir = tmp.getRoot();
		tmp.newFile("A.java");
		tmp.newFile("b.txt");
		// The expected table listing in the first test leaves this name out, although it matches
		// the *.java filter.
		tmp.newFile(".C.java");
		// sub is the only folder here, so the tree node for dir has exactly one child, and the
		// directory-only tree lists just "sub".
		tmp.newFolder("sub");
	}

	/**
	 * Labels come from each child's toString, in child order; a node with no children gives an
	 * empty array. On the async tree, callers run this inside invokeAndWait so the nodes are read
	 * on the event thread.
	 */
	static String[] childNames(TreeNode node)
	{
		String[] result = new String[node.getChildCount()];
		for (int i = 0; i < result.length; i++) {
			result[i] = node.getChildAt(i).toString();
		}
		return result;
	}

	@Test
	public void fullChooserShowsTheDirectoryAndOkPutsThePathInTheField()
	{
		// The test expects the chooser to open with dir already selected in its tree.
		FullFileAdapterChooser chooser = FullFileAdapterChooser.makeTestChooser(dir.getPath());
		chooser.setFileAdapterFilter(new FileAdapterNameFilter("*.java", true, "Java Files"));
		ModelTree tree = SwingFinder.find(chooser, ModelTree.class).get(0);
		FileAdapterTreeNode selected =
				(FileAdapterTreeNode) tree.getSelectionPath().getLastPathComponent();
		assertEquals(new DefaultFileAdapter(dir), selected.getFile());
		// The tree path runs from the root "/" down through every directory to dir.
		assertEquals(dir.toPath().getNameCount() + 1, tree.getSelectionPath().getPathCount());
		FileAdapterTable table = SwingFinder.find(chooser, FileAdapterTable.class).get(0);
		// The folder comes first, b.txt is dropped by the filter, and .C.java does not appear.
		assertArrayEquals(new String[] { "sub", "A.java" }, FileAdapterTableTest.names(table));

		// The dialog stands for the user picking row 1 and pressing OK.
		DefaultFileAdapterFactory factory = new DefaultFileAdapterFactory();
		// Overriding getSelectionFromDialog means no dialog is shown: it picks table row 1, which
		// the test expects to be A.java, and returns true as if OK had been pressed.
		FullFileAdapterChooser dialogChooser = new FullFileAdapterChooser(
				factory.getRootDirectory(), new DefaultFileAdapter(dir), factory)
		{
			public boolean getSelectionFromDialog(Component from, String title)
			{
				FileAdapterTable t = SwingFinder.find(this, FileAdapterTable.class).get(0);
				t.setRowSelectionInterval(1, 1);
				return true;
			}
		};
		FileAdapterPropertyEditor editor =
				new FileAdapterPropertyEditor(dialogChooser, "Clear", "Browse...");
		Component field = editor.getCustomEditor();
		// Browse runs the overridden dialog, and the field then shows the chosen file's full path.
		SwingFinder.button(field, "Browse...").doClick();
		assertEquals(new File(dir, "A.java").getPath(),
				SwingFinder.find(field, JTextField.class).get(0).getText());
		SwingFinder.button(field, "Clear").doClick();
		// After Clear, the editor reports an empty string as its text.
		assertEquals("", editor.getAsText());
	}

	@Test
	public void fullChooserFollowsTheTreeAndKeepsTheChosenFileOverItsFolder() throws Exception
	{
		// The file is created before the chooser is built, so sub already holds it when the
		// chooser lists folders.
		File inSub = tmp.newFile("sub/d.java");
		FullFileAdapterChooser chooser = FullFileAdapterChooser.makeTestChooser(dir.getPath());
		ModelTree tree = SwingFinder.find(chooser, ModelTree.class).get(0);
		TreePath dirPath = tree.getSelectionPath();
		TreeNode dirNode = (TreeNode) dirPath.getLastPathComponent();
		// dir's only directory is sub, so index 0 below is sub's node.
		assertEquals(1, dirNode.getChildCount());
		tree.setSelectionPath(dirPath.pathByAddingChild(dirNode.getChildAt(0)));
		// Selecting a tree node makes that folder the chooser's current directory.
		assertEquals(new DefaultFileAdapter(new File(dir, "sub")), chooser.getCurrentDirectory());

		// Going back to dir and then setting a file inside sub checks that the chosen file, and
		// not a folder, is what getSelectedFiles returns while directory selection is enabled.
		tree.setSelectionPath(dirPath);
		chooser.setDirectorySelectionEnabled(true);
		chooser.setSelectedFile(new DefaultFileAdapter(inSub));
		assertArrayEquals(new FileAdapter[] { new DefaultFileAdapter(inSub) }, chooser.getSelectedFiles());
	}

	@Test
	public void asyncChooserListsTreeChildrenBehindALoadingNode() throws Exception
	{
		AsyncFileAdapterChooser chooser = AsyncFileAdapterChooser.makeTestChooser(dir.getPath());
		ModelTree tree = SwingFinder.find(chooser, ModelTree.class).get(0);
		final TreeNode root = (TreeNode) tree.getModel().getRoot();
		// A one-element array lets the lambdas store a result, because locals captured by a lambda
		// must be effectively final.
		final String[][] names = new String[1][];
		SwingUtilities.invokeAndWait(() -> names[0] = childNames(root));
		// Just after construction, the root holds only the placeholder child until its listing
		// arrives.
		assertArrayEquals(new String[] { "Loading..." }, names[0]);
		// This is the first name in dir's path, for example "tmp" for /tmp/junit123, which is a
		// child of the file-system root.
		String top = dir.toPath().getName(0).toString();
		// Polls up to 100 times, 100 ms apart (about 10 s), until the root has two or more
		// children.
		for (int i = 0; i < 100 && names[0].length < 2; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> names[0] = childNames(root));
		}
		assertTrue(Arrays.asList(names[0]).contains(top));
		// The root stays selected once its listing arrives, so the table lists it.
		final Object[] selected = new Object[1];
		SwingUtilities.invokeAndWait(() -> selected[0] = tree.getSelectionPath());
		assertEquals(new TreePath(root), selected[0]);
		FileAdapterTable table = SwingFinder.find(chooser, FileAdapterTable.class).get(0);
		List<String> listed = Arrays.asList(FileAdapterTableTest.names(table));
		assertTrue(listed.contains(top));

		// A folder opened in the table becomes the current directory while it is still loading.
		final int row = listed.indexOf(top);
		// The row is selected on the event thread before the double click is posted.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
		// Posting to the system event queue puts the click (click count 2 at 5,5) ahead of the
		// next invokeAndWait task, so the click has been handled when that task reads the tree.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(table,
				MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		SwingUtilities.invokeAndWait(() -> names[0] = childNames((TreeNode) tree.getSelectionPath().getLastPathComponent()));
		// The opened folder's node still shows only its placeholder, yet the chooser has already
		// moved into it.
		assertArrayEquals(new String[] { "Loading..." }, names[0]);
		assertEquals(new DefaultFileAdapter(new File("/" + top)), chooser.getCurrentDirectory());
	}

	@Test
	public void asyncChooserTreeFocusWithALoadingNodeSelectedKeepsTheSelection() throws Exception
	{
		AsyncFileAdapterChooser chooser = AsyncFileAdapterChooser.makeTestChooser(dir.getPath());
		chooser.setDirectorySelectionEnabled(true);
		ModelTree tree = SwingFinder.find(chooser, ModelTree.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			// Right after construction, the root's first child is the "Loading..." placeholder, so
			// this selects the placeholder.
			tree.setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(0) }));
			// The focus event goes straight to the chooser's listener method rather than through
			// real focus handling.
			chooser.focusGained(new FocusEvent(tree, FocusEvent.FOCUS_GAINED));
		});
		assertNull(chooser.getSelectedFile());
	}

	@Test
	public void treeRefreshAddsAndRemovesDirectories() throws Exception
	{
		// The tree built on this node lists only directories, so of dir's four entries only "sub"
		// appears.
		FileAdapterTreeNode root = new FileAdapterTreeNode(new DefaultFileAdapter(dir), true);
		ModelTree tree = new ModelTree(root);
		assertArrayEquals(new String[] { "sub" }, childNames(root));
		tmp.newFolder("a");
		tmp.newFolder("z");
		tree.refresh();
		// New folders are merged into name order around the existing child.
		assertArrayEquals(new String[] { "a", "sub", "z" }, childNames(root));
		// The delete succeeds because sub is empty.
		new File(dir, "sub").delete();
		tree.refresh();
		assertArrayEquals(new String[] { "a", "z" }, childNames(root));
	}

	/** A node whose children stand for the items of a list, a null item among them. */
	static class ItemNode extends ModelTreeNode
	{
		/**
		 * computeChildren reads this list on each refresh, so replacing it changes what the next
		 * refresh produces.
		 */
		List<Object> items;

		ItemNode(Object item, List<Object> items)
		{
			// Whether a list was given is passed on, so the child nodes built with null items
			// differ from the root.
			super(item, items != null);
			this.items = items;
		}

		protected List<ModelTreeNode> computeChildren()
		{
			List<ModelTreeNode> nodes = new ArrayList<ModelTreeNode>();
			for (Object item : items) {
				nodes.add(new ItemNode(item, null));
			}
			return nodes;
		}
	}

	@Test
	public void treeRefreshRemovesAndMovesChildrenBesideANullOne()
	{
		// The root starts with three children: null, "b" and "c".
		ItemNode root = new ItemNode("root", new ArrayList<Object>(Arrays.asList(null, "b", "c")));
		ModelTree tree = new ModelTree(root);
		assertEquals(3, root.getChildCount());
		// The new list drops "b" and moves "c" ahead of the null item.
		root.items = new ArrayList<Object>(Arrays.asList("c", null));
		tree.refresh();
		assertEquals(2, root.getChildCount());
		// Refresh is expected to reorder the remaining children to follow the new list, with the
		// null item last.
		assertEquals("c", ((ItemNode) root.getChildAt(0)).getUserObject());
		assertEquals(null, ((ItemNode) root.getChildAt(1)).getUserObject());
	}
}
