package modelobjects.util;

/**
 * Factory to produce FileAdapter instances.  A FileAdapterFactory
 * does not have notification interfaces, so a FileAdapter must not
 * be considered to have any dependency on the FileAdapterFactory
 * that makes it available other than URI or path-based.
 *
 * @see FileAdapter
 */
public interface FileAdapterFactory {
    public FileAdapter getRootDirectory();

    public FileAdapter makeFileAdapter(String pathname);
    /**
     * Here localFileRef is taken relative to parent rather than as a full pathname.
     */
    public FileAdapter makeFileAdapter(FileAdapter parent, String localFileRef);
}
