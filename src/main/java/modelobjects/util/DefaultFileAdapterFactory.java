package modelobjects.util;

import java.io.File;

/**
 * this class is a factory which can make file adapters for a file-system 
 */
public class DefaultFileAdapterFactory implements FileAdapterFactory {
   public FileAdapter makeFileAdapter(String absoluteFilePathname) {
      return new DefaultFileAdapter(absoluteFilePathname);
   }
   
   public FileAdapter makeFileAdapter(FileAdapter dir,String filename) {
      return new DefaultFileAdapter((DefaultFileAdapter)dir,filename);
   }
   
   public FileAdapter getRootDirectory() {
      return new DefaultFileAdapter(File.listRoots()[0]);
   }
}
