/*
 * Wraps a java.io.File as a FileAdapter. Name, path, size, time and type queries are answered
 * directly from the File, and children and the parent come back as new adapters. Equality compares
 * the wrapped File objects, while hashCode uses the path string. The parent File is cached after
 * its first lookup.
 */
package modelobjects.util;

import java.io.File;

import javax.swing.Icon;

public class DefaultFileAdapter implements FileAdapter {
    public DefaultFileAdapter(String pathName) {
        this(new File(pathName));
    }
   
    /**
     * Null is rejected here so that every other method can use file without checking it.
     */
    public DefaultFileAdapter(File file) {
        if (file==null)
            throw new IllegalArgumentException("File cannot be null.");
        
        this.file=file;
    }
    
    public DefaultFileAdapter(DefaultFileAdapter dir,String filename) {
        this(new File(dir.file,filename));
    }
    
    public boolean isDirectory() {
        return file.isDirectory();
    }
    
    public FileAdapter[] listChildren() {
        return listChildren(true);
    }
    
    /**
     * listFiles returns null when the path is not a readable directory, and that case yields an
     * empty array. Whether a file counts as hidden for filtering depends on the platform's
     * File.isHidden.
     */
    public FileAdapter[] listChildren(boolean filterHiddenFiles) {
        FileAdapter[] adapters=new FileAdapter[0];
        
        File[] files=filterHiddenFiles ? file.listFiles(f -> !f.isHidden()) : file.listFiles();
        
        if (files!=null) {
            adapters=new FileAdapter[files.length];
            
            for (int i=0;i<files.length;i++)
                adapters[i]=new DefaultFileAdapter(files[i]);
            
            return adapters;
        } else
            return adapters;
    }
    
    public String getName() {
        return file.getName();
    }
    
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }
    
    public String getPath() {
        return file.getPath();
    }
    
    public long length() {
        return file.length();
    }
    
    public long lastModified() {
        return file.lastModified();
    }
    
    /**
     * Equal Files have the same path, so equal adapters also get equal hash codes from hashCode
     * below.
     */
    public boolean equals(Object obj) {
        if (obj instanceof DefaultFileAdapter) {
            DefaultFileAdapter that=(DefaultFileAdapter)obj;
            return this.file.equals(that.file);
        } else
            return false;
    }
    
    public int hashCode() {
        return getPath().hashCode();
    }

    /**
     * The type comes from the text after the last dot: "report.tar.gz" gives "gz file", ".profile"
     * gives "profile file", a name with no dot gives "file", and any directory gives "Folder".
     */
    public String getTypeString() {
        if (isDirectory())
            return "Folder";
        else {
            String fileName=getName();
            int lastDot=fileName.lastIndexOf('.');
            
            if (lastDot==-1)
                return "file";
            else
                return fileName.substring(lastDot+1)+" file";
        }
    }

    public String getOwner() {
        return "";
    }

    public Icon getIcon() {
        return null;
    }
    
    public String toString() {
        return file.toString();
    }

    /**
     * Only the parent File is cached, and a new adapter is built on every call. For a root path
     * the cache stays null, so the lookup repeats and returns null each time.
     */
    public FileAdapter getParent() {
        if (parent==null)
            parent=file.getParentFile();
        return (parent==null) ? null : new DefaultFileAdapter(parent);
    }
    
    
    //----------------------------------------------------------------------------------------------------
    //---------------------------------------------PRIVATE----------------------------------------------
    //----------------------------------------------------------------------------------------------------
    private File file, parent;
}
