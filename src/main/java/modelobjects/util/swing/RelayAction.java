package modelobjects.util.swing;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An action that relays to a target action, which can be changed at any time.
 * The relay action is enabled only if it has been allowed to be enabled via
 * <code>setEnabled</code> and the target action exists and is enabled.
 *
 */


public class RelayAction extends AbstractAction implements PropertyChangeListener {
    
    /**
     * With no target, the action starts disabled.
     */
    public RelayAction() {
        this(null);
    }
    
    public RelayAction(Action targetAction) {
        setTargetAction(targetAction);
    }

    /**
     * Return the value defined on this action, or, if there is none, the
     * value of the target action.
     */

    public Object getValue(String key) {
        // Values put on this action override the target's. For example, a local NAME replaces the
        // target's label, and null values fall through to the target.
        Object result = super.getValue(key);
        if ((result == null) && (targetAction != null)) {
            result = targetAction.getValue(key);
        }
        return result;
    }
    
    public void setTargetAction(Action newTargetAction) {
        if (targetAction != null) {
            // The old target is detached, so its enabled changes no longer affect this action.
            targetAction.removePropertyChangeListener(this);
        }
        targetAction = newTargetAction;
        if (targetAction != null) {
            targetAction.addPropertyChangeListener(this);
        }
        setEnabledInternal();
    }

    /**
     * Update the enabled state when the target action's enabled state changes.
     */
    
    public void propertyChange(PropertyChangeEvent event) {
        // The source check ignores late events from a target that has since been replaced.
        if (
            (targetAction != null)
            && (event.getSource() == targetAction)
            && "enabled".equals(event.getPropertyName())
        ) {

            this.setEnabledInternal();
        }
    }
    
    /**
     * Relay the action by invoking the target action's
     * <code>actionPerformed</code> method, if the target action is enabled.
     *
     */
    public void actionPerformed(ActionEvent event) {
        // The target is checked again when the action fires, not just through the enabled state.
        if (targetAction != null && targetAction.isEnabled()) {
            targetAction.actionPerformed(event);
        }
    }
    
    /**
     * Sets whether this action is allowed to be enabled. The action is
     * actually enabled only if this is allowed and the target action exists
     * and is enabled.
     *
     */
    public void setEnabled(boolean allowEnable) {
        // The permission is kept apart from the target's state, so re-enabling the target cannot
        // override a disallow. setEnabled(true) with a disabled target still leaves this action
        // disabled.
        this.allowEnable = allowEnable;
        setEnabledInternal();
    }
    
    private void setEnabledInternal() {
        super.setEnabled(allowEnable && (targetAction != null) && targetAction.isEnabled());
    } 
    
    /**
     * Initialized before the constructor body runs, so the constructor's setTargetAction sees
     * true.
     */
    private boolean allowEnable = true;
    private Action targetAction;
}
