package modelobjects.util;

/**
 * An object that stands for another one, which it hands out on request.
 */
public interface ObjectWrapper
{
    Object getWrappedObject();
}
