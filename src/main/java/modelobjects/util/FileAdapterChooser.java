package modelobjects.util;

import java.awt.Component;

/**
 * An interface for a file chooser, much like javax.swing.JFileChooser
 * but without the heavy reliance on just traditional files and
 * directories.
 * FileAdapterChooser operates on collections of FileAdapter
 * instances which may represent either traditional files or
 * resources contained in file systems not locally available.
 *
 * @see FileAdapter
 * @see FileAdapterFactory
 */
public interface FileAdapterChooser {
    /**
     * File selection, directory selection and multi-selection are separate switches.
     * getSelectedFile and getSelectedFiles give the single and the multiple result.
     */
    public boolean isFileSelectionEnabled();
    public void setFileSelectionEnabled(boolean fileSelectionEnabled);

    public boolean isDirectorySelectionEnabled();
    public void setDirectorySelectionEnabled(boolean directorySelectionEnabled);

    public boolean isMultiSelectionEnabled();
    public void setMultiSelectionEnabled(boolean multiSelectionEnabled);

    public FileAdapter getCurrentDirectory();
    public void setCurrentDirectory(FileAdapter folder);

    public FileAdapter getSelectedFile();
    public void setSelectedFile(FileAdapter  selectedFile);

    public FileAdapter[] getSelectedFiles();
    public void setSelectedFiles(FileAdapter[] selectedFiles);

    public FileAdapter getFileByAbsolutePath(String filePath);

    public boolean isNavigationAllowed();
    public void setNavigationAllowed(boolean navigationAllowed);

    public boolean getSelectionFromDialog(Component parentComponent, String dialogTitle);

    /**
     * The filter decides which FileAdapters are offered; FileAdapterNameFilter is one
     * implementation, which matches names against a pattern.
     */
    public FileAdapterFilter getFileAdapterFilter();
    public void setFileAdapterFilter(FileAdapterFilter fileAdapterFilter);
}
