package modelobjects.util;

/**
 * FileAdapterFilter acts like the javax.swing.filechooser.FileFilter
 * but without constraints on the being a File or a Directory
 * in the Operating System's File Manager sense.  (Not to be
 * confused with a FileAdapter that represents a virtual directory
 * that is not contained within a real directory in the OS File
 * Manager sense.)
 *
 * A familiar example would be a filter that accepts files with names
 * that match the wild card *.java.
 *
 * @see modelobjects.util.FileAdapter
 * @see modelobjects.util.FileAdapterFactory
 * @see javax.swing.filechooser.FileFilter
 */
public interface FileAdapterFilter {
    /**
     * This is called once for each candidate FileAdapter. The description is the label for this
     * filter, for example "Java sources (*.java)".
     */
    public boolean accept(FileAdapter fileAdapter);
    public String getDescription();
}
