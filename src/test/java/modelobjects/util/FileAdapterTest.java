/*
 * Checks the FileAdapter types: listing a real temporary folder with and without hidden entries,
 * the default factory's root, name, type and compound filters, and the two list property editors.
 * The editors are searched by component type inside their custom editors with SwingFinder and
 * driven by clicking their buttons. Their values are read back as arrays and as text joined with
 * ';'.
 */
package modelobjects.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;

import modelobjects.util.swing.FullFileAdapterChooser;
import modelobjects.util.swing.SwingFinder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAdapterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects the names into a set, so the checks ignore listing order.
     */
    static Set<String> names(FileAdapter[] files)
    {
        Set<String> result = new HashSet<String>();
        for (FileAdapter f : files)
            result.add(f.getName());
        return result;
    }

    @Test
    public void listChildrenLeavesOutHiddenFilesOnlyWhenAsked() throws Exception
    {
        tmp.newFile("A.java");
        tmp.newFile(".hidden");
        DefaultFileAdapter dir = new DefaultFileAdapter(tmp.getRoot());
        // Passing true leaves .hidden out; passing false lists both entries.
        assertEquals(new HashSet<String>(Arrays.asList("A.java")), names(dir.listChildren(true)));
        assertEquals(new HashSet<String>(Arrays.asList("A.java", ".hidden")),
                     names(dir.listChildren(false)));

        FileAdapter root = new DefaultFileAdapterFactory().getRootDirectory();
        assertTrue(root.isDirectory());
        // The root from the default factory is a directory with no parent.
        assertNull(root.getParent());
    }

    @Test
    public void filters()
    {
        FileAdapter java = new DefaultFileAdapter("src/Some.JAVA");
        FileAdapter text = new DefaultFileAdapter("notes.txt");
        // With true the pattern matches Some.JAVA whatever its case; the same filter with false
        // rejects it.
        FileAdapterFilter javaNames = new FileAdapterNameFilter("*.java", true, "Java");
        assertTrue(javaNames.accept(java));
        assertFalse(javaNames.accept(text));
        assertFalse(new FileAdapterNameFilter("*.java", false, "Java").accept(java));
        FileAdapterFilter textType = new FileAdapterTypeStringFilter("txt*", false, "Text");
        assertTrue(textType.accept(text));
        assertFalse(textType.accept(java));

        CompoundFileAdapterFilter any = new CompoundFileAdapterFilter(true, "any");
        CompoundFileAdapterFilter all = new CompoundFileAdapterFilter(false, "all");
        // With no filters added, neither the any (true) nor the all (false) compound accepts
        // anything.
        assertFalse(any.accept(text));
        assertFalse(all.accept(text));
        any.addFilter(javaNames);
        any.addFilter(textType);
        all.addFilter(javaNames);
        all.addFilter(textType);
        assertTrue(any.accept(text));
        assertTrue(any.accept(java));
        // The all compound needs every member to accept, and javaNames rejects notes.txt; once
        // textType is removed, javaNames alone decides.
        assertFalse(all.accept(text));
        all.removeFilter(textType);
        assertTrue(all.accept(java));
    }

    JButton[] moveButtons(Component editor)
    {
        // The up and down buttons are the ones carrying the arrow icons.
        JButton[] result = new JButton[2];
        int n = 0;
        for (JButton b : SwingFinder.find(editor, JButton.class))
            if (b.getIcon() != null)
                result[n++] = b;
        // Exactly two icon buttons must be found; callers use index 0 as up and index 1 as down.
        assertEquals(2, n);
        return result;
    }

    @Test
    public void fileAdapterPropertyEditorReordersAndRemovesFiles()
    {
        FileAdapter a = new DefaultFileAdapter("/a"), b = new DefaultFileAdapter("/b"),
                c = new DefaultFileAdapter("/c");
        FullFileAdapterChooser chooser = new FullFileAdapterChooser(a, a, new DefaultFileAdapterFactory());
        chooser.setMultiSelectionEnabled(true);
        FileAdapterPropertyEditor editor = new FileAdapterPropertyEditor(chooser, "Remove", "Browse...");
        editor.setValue(new FileAdapter[] { a, b, c });
        Component custom = editor.getCustomEditor();
        JList list = SwingFinder.find(custom, JList.class).get(0);
        JButton[] upDown = moveButtons(custom);

        list.setSelectedIndex(2);
        // Moving c at index 2 up gives a, c, b; the selection follows c to index 1, so the down
        // click then restores a, b, c.
        upDown[0].doClick();
        assertArrayEquals(new FileAdapter[] { a, c, b }, (Object[]) editor.getValue());
        upDown[1].doClick();
        assertEquals("/a;/b;/c", editor.getAsText());

        list.setSelectedIndices(new int[] { 0, 2 });
        // Removing indices 0 and 2 together drops a and c, leaving only b.
        SwingFinder.button(custom, "Remove").doClick();
        assertArrayEquals(new FileAdapter[] { b }, (Object[]) editor.getValue());
    }

    @Test
    public void filePropertyEditorAddsChosenFilesAndReordersThem()
    {
        final File a = new File("/a"), b = new File("/b");
        JFileChooser fileChooser = new JFileChooser()
        {
            public int showOpenDialog(Component parent)
            {
                // Stands for the user picking two files and pressing Open.
                setSelectedFiles(new File[] { a, b });
                return APPROVE_OPTION;
            }
        };
        fileChooser.setMultiSelectionEnabled(true);
        FilePropertyEditor editor = new FilePropertyEditor(fileChooser, "Clear", "Browse...");
        Component custom = editor.getCustomEditor();
        // Browse calls showOpenDialog, and after APPROVE_OPTION the editor takes the chooser's
        // selected files, a then b.
        SwingFinder.button(custom, "Browse...").doClick();
        assertEquals("/a;/b", editor.getAsText());

        SwingFinder.find(custom, JList.class).get(0).setSelectedIndex(1);
        // b, selected at index 1, moves up and comes first.
        moveButtons(custom)[0].doClick();
        assertArrayEquals(new File[] { b, a }, (Object[]) editor.getValue());
    }
}
