/*
 * Loads classes and resources from an ordered list of directories and ZIP or JAR archives given at
 * construction. The constructor resolves each entry to an absolute file and keeps, at the same
 * index in two parallel arrays, that file and either the directory itself or an opened ZipFile.
 * Lookups walk the entries in the given order, and the first entry holding the name wins.
 * findClass reads the matching bytes and defines the class, while findResource turns the match
 * into a file or jar URL.
 */
package modelobjects.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class loader that loads classes and resources from a list of
 * directories and ZIP/JAR files.
 */
public class ExtensionsClassLoader extends ClassLoader {
    public ExtensionsClassLoader(File[] classPathFiles) throws IOException {
        // The system class loader becomes the parent, so loadClass asks it first and only reaches
        // findClass here when the parent cannot find the class.
        this(classPathFiles, ClassLoader.getSystemClassLoader());
    }

    public ExtensionsClassLoader(File[] classPathFiles, ClassLoader parentClassLoader) throws IOException {
        super(parentClassLoader);

        parent = parentClassLoader;
        pathLength = classPathFiles.length;
        pathEntries = new Object[pathLength];
        absFiles = new File[pathLength];
        for (int i = 0; i < pathLength; i++) {
            File pathEntryFile = classPathFiles[i].getAbsoluteFile();
            absFiles[i] = pathEntryFile;
            // Anything that is not a directory is opened as an archive, so a plain non-ZIP file or
            // a missing path makes the constructor throw an IOException.
            if (pathEntryFile.isDirectory()) {
                pathEntries[i] = pathEntryFile;
            } else {
                pathEntries[i] = new ZipFile(pathEntryFile);
            }
        }
    }

    protected URL findResource(String resourceName) {
        for (int i = 0; i < pathLength; i++) {
            Object pathEntry = pathEntries[i];
            if (pathEntry instanceof ZipFile) {
                ZipFile zipFile = (ZipFile) pathEntry;
                // Archive entry names use '/' separators, so the name is looked up as given; a hit
                // yields a URL of the form jar:<archive file URL>!/<name>.
                ZipEntry zipEntry = zipFile.getEntry(resourceName);
                if (zipEntry != null) {
                    try {
                        String zipFileUrlString = absFiles[i].toURL().toExternalForm();
                        return new URL("jar:" + zipFileUrlString + "!/" + resourceName);
                    } catch (MalformedURLException badURL) {
                        return null;
                    }
                }
            } else {
                File directory = (File) pathEntry;
                // Directory lookups swap '/' for the platform separator, so "img/a.png" becomes
                // "img\a.png" on Windows.
                File dirEntry = new File(directory, resourceName.replace('/', File.separatorChar)); 
                if (dirEntry.exists()) {
                    try {
                        return dirEntry.toURL();
                    } catch (MalformedURLException badURL) {
                        return null;
                    }
                }
            }
        }

        // Reached only when no entry holds the name; the base ClassLoader implementation returns
        // null.
        return super.findResource(resourceName);
    }

    protected Class findClass(String className) throws ClassNotFoundException {
        // For example "pkg.sub.Foo" becomes "pkg/sub/Foo.class", the relative path used for both
        // archives and directories.
        String convertedClassName = className.replace('.', '/') + ".class";
        byte[] classBytes = findClassBytes(convertedClassName);
        if (classBytes != null) {
            return defineClass(className, classBytes, 0, classBytes.length);
        }

        // No bytes were found or reading them failed; the base implementation throws
        // ClassNotFoundException.
        return super.findClass(className);
    }

    private byte[] findClassBytes(String className) {
        for (int i = 0; i < pathLength; i++) {
            Object pathEntry = pathEntries[i];
            if (pathEntry instanceof ZipFile) {
                ZipFile zipFile = (ZipFile) pathEntry;
                ZipEntry zipEntry = zipFile.getEntry(className);
                if (zipEntry != null) {
                    try {
                        return getZipEntryBytes(zipFile, zipEntry);
                    } catch (IOException ioe) {
                        return null;
                    }
                }
            } else {
                File directory = (File) pathEntry;
                File dirEntry = new File(directory, className.replace('/', SEPCHAR));
                if (dirEntry.exists()) {
                    try {
                        return getClassFileBytes(dirEntry);
                    } catch (IOException ioe) {
                        return null;
                    }
                }
            }
        }

        return null;
    }

    private byte[] getZipEntryBytes(ZipFile zipFile, ZipEntry classFileZipEntry) throws IOException {
        long size = classFileZipEntry.getSize();
        byte[] result = new byte[(int) size];

        InputStream inStream = zipFile.getInputStream(classFileZipEntry);
        // The loop repeats because read may return fewer bytes than were asked for; the expected
        // total comes from the entry's recorded size, and an earlier end of the stream fails.
        for (long bytesRead = 0; bytesRead < size;) {
            int num = inStream.read(result, (int) bytesRead, (int) (size - bytesRead));
            if (num < 0)
                throw new EOFException("class file ended before its size");
            bytesRead += num;
        }

        inStream.close();
        return result;
    }

    private byte[] getClassFileBytes(File classFile) throws IOException {
        // The length on disk gives the buffer size, and the loop works as in getZipEntryBytes,
        // throwing EOFException if the file is shorter.
        long size = classFile.length();
        byte[] result = new byte[(int) size];

        InputStream inStream = new FileInputStream(classFile);
        for (long bytesRead = 0; bytesRead < size;) {
            int num = inStream.read(result, (int) bytesRead, (int) (size - bytesRead));
            if (num < 0)
                throw new EOFException("class file ended before its size");
            bytesRead += num;
        }

        inStream.close();
        return result;
    }

    public static void main(String[] args) {
        try {
            // args[0] is the class name and each further argument is a classpath entry, as in
            // "pkg.Main classes lib.jar"; with no arguments the array size is -1 and the exception
            // is printed.
            File[] classPathFiles = new File[args.length - 1];
            for (int i = 1; i < args.length; i++) {
                classPathFiles[i - 1] = new File(args[i]);
            }

            ExtensionsClassLoader loader = new ExtensionsClassLoader(classPathFiles);
            Class cl = loader.loadClass(args[0]);
            System.out.println("cl = " + cl);
            // Needs an accessible no-argument constructor; any failure is printed as a stack trace
            // instead of propagating.
            Object obj = cl.newInstance();
            System.out.println("obj = " + obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final char SEPCHAR = File.separatorChar;

    private ClassLoader parent;
    private int pathLength;
    private File[] absFiles;
    /**
     * Indexed like absFiles, which keeps the absolute File so findResource can build a URL for
     * archive entries.
     */
    private Object[] pathEntries; // ZipFile or directory File
}
