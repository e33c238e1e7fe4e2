package modelobjects.util;

/**
 * Dictionary-like access to the named properties of an object.
 */
public interface PropertiesAccess
{
    Object getProperty(String propertyName);
}
