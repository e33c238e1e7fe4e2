package modelobjects.util;

/**
 * Loads a class by the name it has in source, where a nested class may be written with dots
 * (java.util.Map.Entry) as well as with '$'.
 */
public class FindClass
{
    public static Class forName(String className, boolean initialize, ClassLoader loader)
        throws ClassNotFoundException
    {
        try
        {
            return Class.forName(className, initialize, loader);
        }
        catch (ClassNotFoundException notFound)
        {
            int lastDot = className.lastIndexOf('.');
            if (lastDot == -1)
            {
                throw notFound;
            }
            // Try the last part as a class nested in the part before it.
            return forName(className.substring(0, lastDot) + '$' + className.substring(lastDot + 1),
                           initialize, loader);
        }
    }
}
