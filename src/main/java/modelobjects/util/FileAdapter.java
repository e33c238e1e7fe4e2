package modelobjects.util;

import javax.swing.Icon;

/**
 * The interface to a file, which for our purposes does not have
 * to be a traditional file but one that can be provided by a
 * traditional file, by a JAR or ZIP file entry, or by some other
 * remote resource (e.g. that manageable by an FTP or WebDAV server).
 * A FileAdapter is normally constructed by a FileAdapterFactory
 * implementing class.
 *
 * A FileAdapter does not provide notifications if the contents
 * of a directory represented by a FileAdapter have changed.
 *
 * @see FileAdapterFactory
 */
public interface FileAdapter {
    /**
     * Is this file an actual directory?
     */
    boolean isDirectory();

    /**
     * List the content of this file, specifically the other files
     * that it contains.
     */
    FileAdapter[] listChildren();

    /**
     * List the content of this file, specifically the other files
     * that it contains.
     */
    FileAdapter[] listChildren(boolean filterHiddenFiles);

    /**
     * Get the pathname-final file element.  For example, for a file
     * represented by the URI "file:/windows/system/default.hive"
     * the File Adapter shall return "default.hive".
     */
    String getName();

    String getAbsolutePath();

    String getPath();

    /**
     * These have the same names and types as java.io.File's length() and lastModified(), so a
     * File-backed adapter can return those values directly.
     */
    long length();

    long lastModified();

    String getTypeString();

    String getOwner();
    Icon getIcon();
    /**
     * Parent navigation goes through the adapter itself, not through the factory that made it.
     */
    FileAdapter getParent();
}
