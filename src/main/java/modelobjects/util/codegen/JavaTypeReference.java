package modelobjects.util.codegen;

/**
 * A type as it is written in Java source, such as <code>int</code>, <code>String[]</code> or
 * <code>java.util.List</code>.
 */
public class JavaTypeReference
{
    private String typeName;

    public JavaTypeReference(String typeName)
    {
        this.typeName = typeName;
    }

    public String toString()
    {
        return typeName;
    }
}
