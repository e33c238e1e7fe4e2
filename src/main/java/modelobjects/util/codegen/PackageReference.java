package modelobjects.util.codegen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import modelobjects.util.XmlWritable;

/**
 * A Java package reference.  Represents a package using a <b>*</b> wildcard at the end.
 * 
 */
public class PackageReference extends XmlWritable
{
    private String packageName;
    /**
     * Static, so it applies to every PackageReference created afterwards. It is off by default.
     */
    private static boolean checkPackageNames = false;
    
    
    public PackageReference()
    {
        this(null);
    }
    
    
    public PackageReference(String packageName)
    {
        super("ImportPackage");
        setPackageName(packageName);     // Checks for existence if name checking is enabled.
    }
    

    /**
     * Returns the fully-qualified package name. 
     */
    public String getPackageName()
    {
        return packageName;
    }

    
    /**
     * Sets the fully-qualified package name represented by this object.
     * 
     * @throws IllegalArgumentException -- iff #getCheckPackageNames() is <code>true</code> and 
     *  the package can't be found using {@link ClassLoader#getResourceAsStream(java.lang.String)}.
     *
     * @param packageName -- e.g. "com.foo"
     * 
     * @see {@link PackageReference#setCheckPackageNames(boolean)}
     */
    public void setPackageName(String packageName)
    {
        // Checked with this class's own loader, not a caller-supplied one. A null name, as the
        // no-argument constructor sets, is not checked.
        if (checkPackageNames && packageName != null && !isKnownPackage(packageName, getClass().getClassLoader()))
        {
            throw new IllegalArgumentException("No such package: " + packageName);
        }
        this.packageName = packageName;
    }

    
    
    
    public static boolean isKnownPackage(String pkgName, ClassLoader classLoader)
    {
        // Probes the package as a directory resource, for example "java.util" becomes
        // "java/util/". A loader that serves no directory entries reports the package as unknown.
        String packageDir = pkgName.replace('.', '/');
        InputStream packageDirInputStream = classLoader.getResourceAsStream(packageDir + "/");
        if (packageDirInputStream == null)
        {
            return false;
        }
        try
        {
            // Only existence matters, so the stream is closed at once and a failure to close is
            // ignored.
            packageDirInputStream.close();
        }
        catch (IOException e)
        {
        }
        return true;
    }
    
    
    
    public static boolean getCheckPackageNames()
    {
        return checkPackageNames;
    }

    
    public static void setCheckPackageNames(boolean val)
    {
        checkPackageNames = val;
    }

    
    /**
     * Returns the package name.
     */
    public String toString()
    {
        return packageName;
    }

    
    /**
     * Returns the empty list, since there are no children.
     */
    public List getChildren()
    {
        return Collections.EMPTY_LIST;
    }
    
    
    /**
     * Returns the attribute map with the name attribute set.
     */
    public Map getAttributes()
    {
        // Refreshed from packageName on every call, so the XML reflects the latest setPackageName.
        // A null name removes the attribute.
        this.setAttribute("name", packageName);
        return super.getAttributes();
    }
    
    
    /**
     * Command-line check that throws IllegalArgumentException when args[0] cannot be found.
     */
    public static void main(String[] args)
    {
        PackageReference.setCheckPackageNames(true);
        new PackageReference(args[0]);
    }
}
