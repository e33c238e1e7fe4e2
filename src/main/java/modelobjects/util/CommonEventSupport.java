package modelobjects.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * Keeps a list of event listeners and fires an event at them by naming the listener method.
 * The method is looked up on the listener type, so listeners of any class, anonymous ones
 * included, are called through the public interface.
 */
public class CommonEventSupport
{
    private final Object owner;
    private final List listeners = new ArrayList();

    /**
     * The support itself is the owner.
     */
    public CommonEventSupport()
    {
        this.owner = this;
    }

    public CommonEventSupport(Object owner)
    {
        this.owner = owner;
    }

    public Object getOwner()
    {
        return owner;
    }

    public synchronized void addEventListener(EventListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void removeEventListener(EventListener listener)
    {
        listeners.remove(listener);
    }

    public synchronized boolean anyListeners()
    {
        return !listeners.isEmpty();
    }

    /**
     * Calls the one-argument method <code>methodName</code> of <code>listenerType</code> with
     * the event on each registered listener of that type, in the order they were added. A
     * listener may add or remove listeners while the event is fired.
     */
    public void fireEvent(Class listenerType, String methodName, EventObject evt)
    {
        Method method = findListenerMethod(listenerType, methodName, evt.getClass());
        Object[] targets;
        synchronized (this)
        {
            targets = listeners.toArray();
        }
        for (int i = 0; i < targets.length; i++)
        {
            if (!listenerType.isInstance(targets[i]))
            {
                continue;
            }
            try
            {
                method.invoke(targets[i], new Object[] { evt });
            }
            catch (InvocationTargetException callX)
            {
                Throwable target = callX.getTargetException();
                if (target instanceof RuntimeException)
                {
                    throw (RuntimeException) target;
                }
                if (target instanceof Error)
                {
                    throw (Error) target;
                }
                throw new WrapperRuntimeException(target);
            }
            catch (IllegalAccessException accessX)
            {
                throw new WrapperRuntimeException(accessX);
            }
        }
    }

    private static Method findListenerMethod(Class listenerType, String methodName, Class eventType)
    {
        Method[] methods = listenerType.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Class[] params = methods[i].getParameterTypes();
            if (methods[i].getName().equals(methodName) && params.length == 1
                && params[0].isAssignableFrom(eventType))
            {
                return methods[i];
            }
        }
        throw new IllegalArgumentException(
            listenerType.getName() + " has no method " + methodName + "(" + eventType.getName() + ")");
    }
}
