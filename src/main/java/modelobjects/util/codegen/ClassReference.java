package modelobjects.util.codegen;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import modelobjects.util.XmlWritable;

/**
 * A class-level import, corresponding to the Java <code>import</code> statement.
 * 
 */
public class ClassReference extends XmlWritable
{
    private String className;
    /**
     * Static, so turning it on affects every ClassReference created afterwards. It is off by
     * default.
     */
    private static boolean checkClassNames = false; 
    
    public ClassReference()
    {
        this(null);
    }

    
    public ClassReference(String className)
    {
        super("ImportClass");
        setClassName(className);
    }
    

    /**
     * Returns the full class name. This includes the package.
     */
    public String getClassName()
    {
        return className;
    }

    
    /**
     * Sets the fully-qualified class name represented by this object.
     *
     * @param className -- e.g. {@link java.util.List}, {@link javax.swing.ButtonGroup}, etc.
     * 
     * @throws IllegalArgumentException -- if name checking is enabled and the parameter is not a fully-qualified 
     *      valid class name, as determined by loading the class.
     * 
     * @see {@link ClassReference#setCheckClassNames(boolean)}
     */
    public void setClassName(String className)
    {
        // Checked with this class's own loader, not a caller-supplied one. A null name, as the
        // no-argument constructor sets, is not checked.
        if (checkClassNames && className != null && !isKnownClass(className, getClass().getClassLoader()))
        {
            throw new IllegalArgumentException("no such class: " + className);
        }
        this.className = className;
    }

    
    
    public static boolean isKnownClass(String className, ClassLoader classLoader)
    {
        try
        {
            // Passing false loads the class without initializing it, so the check runs no static
            // initializers.
            Class.forName(className, false, classLoader);
        }
        catch (ClassNotFoundException noSuchClass)
        {
            return false;
        }
        return true;
    }
    
    
    public static boolean getCheckClassNames()
    {
        return checkClassNames;
    }

    
    public static void setCheckClassNames(boolean val)
    {
        checkClassNames = val;
    }
    
    
    /**
     * Returns the class name.
     */
    public String toString()
    {
        return className;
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
        // Refreshed from className on every call, so the XML reflects the latest setClassName. A
        // null name removes the attribute.
        this.setAttribute("name", className);
        return super.getAttributes();
    }

    /**
     * Command-line check that throws IllegalArgumentException when args[0] cannot be loaded.
     */
    public static void main(String[] args)
    {
        ClassReference.setCheckClassNames(true);
        new ClassReference(args[0]);
    }
}
