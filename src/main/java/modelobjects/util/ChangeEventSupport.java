/*
 * Adapts the inherited generic listener registry to ChangeListener: adding, removing and firing
 * all go through it, and firing names the stateChanged callback and passes the given event on
 * unchanged.
 */
package modelobjects.util;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChangeEventSupport extends CommonEventSupport {
    public ChangeEventSupport(Object eventSource) {
        super(eventSource);
    }
    
    public void addChangeListener(ChangeListener listener) {
        addEventListener(listener);
    }
    
    public void removeChangeListener(ChangeListener listener) {
        removeEventListener(listener);
    }
    
    public void fireChangeEvent(ChangeEvent changeEvent) {
        fireEvent(ChangeListener.class,"stateChanged",changeEvent);
    }
}
