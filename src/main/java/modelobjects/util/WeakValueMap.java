/*
 * Keeps map values through weak references, so a value the rest of the program no longer holds
 * strongly can be collected and its entry dropped later. Each value is wrapped in a WeakValue that
 * is registered with the shared refQueue and carries its own key. put, remove and clean drain that
 * queue first, while get, containsValue and toString only unwrap the current referent, which reads
 * as null once collected.
 */
package modelobjects.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * A hash table that implements weak-valued element references.
 * 
 */
public class WeakValueMap extends HashMap
{
    /**
     * Receives each WeakValue after its referent is collected; only processRefQueue drains it, so
     * stale entries stay in the table until the next put, remove or clean.
     */
    private ReferenceQueue refQueue = new ReferenceQueue();

    public Object put(Object key, Object value)
    {
        processRefQueue();
        WeakValue weakVal = new WeakValue(value, refQueue, key);
        WeakValue prev = (WeakValue) super.put(key, weakVal);
        // Unwraps the displaced wrapper; if its value was already collected this yields null, just
        // as when there was no earlier mapping.
        return (prev == null ? null : prev.get());
    }

    public Object get(Object key)
    {
        WeakValue val = (WeakValue) super.get(key);
        // The queue is not drained here, so a key whose value was collected can still be present
        // and reads as null.
        return (val == null ? null : val.get());
    }

    public Object remove(Object key)
    {
        processRefQueue();
        WeakValue prev = (WeakValue) super.remove(key);
        return (prev == null ? null : prev.get());
    }

    public boolean containsValue(Object obj)
    {
        Iterator vals = values().iterator();
        do
        {
            if (!vals.hasNext()) break;
            // values() is inherited, so it yields the WeakValue wrappers rather than the values
            // themselves.
            WeakValue wv = (WeakValue) vals.next();
            Object val = wv.get();
            // A null argument matches an entry whose value was collected, since the cleared
            // reference yields null and val == obj holds.
            if (val == obj || (val != null && val.equals(obj))) return true;
        }
        while (true);
        return false;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("{");
        boolean first = true;
        for (Iterator entries = this.entrySet().iterator(); entries.hasNext();)
        {
            Map.Entry entry = (Map.Entry) entries.next();
            Object key = entry.getKey();
            // A collected value prints as "key=null".
            Object val = ((WeakValue) entry.getValue()).get();
            if (first)
            {
                first = false;
            }
            else
            {
                buf.append(", ");
            }
            buf.append(key + "=" + val);
        }

        buf.append("}");
        return buf.toString();
    }

    public void clean()
    {
        processRefQueue();
    }

    private void processRefQueue()
    {
        WeakValue wv;
        // Each dequeued reference carries its own key, so the stale entry is removed without
        // scanning the table, and only while the key still maps to that reference, not to a newer
        // value put since.
        while ((wv = (WeakValue) refQueue.poll()) != null)
        {
            super.remove(wv.key, wv);
            // Drops the key from the dequeued reference, so that reference no longer keeps the key
            // reachable.
            wv.key = null;
        }
    }

    /**
     * Holds the key beside the weak referent so a dequeued reference can find its own entry; the
     * key itself is held strongly.
     */
    private static class WeakValue extends WeakReference
    {
        Object key;

        WeakValue(Object value, ReferenceQueue refQueue, Object key)
        {
            super(value, refQueue);
            this.key = key;
        }
    }
}
