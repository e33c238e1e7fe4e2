/*
 * Tests RelayAction. It calls its target, takes the target's name, and follows the target's
 * enabled state. It can also be disabled on its own, starts disabled with no target, and stops
 * following a target once it is replaced.
 */
package modelobjects.util.swing;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.junit.Test;

public class RelayActionTest {

    static class Target extends AbstractAction {
        /**
         * The number of times this target was invoked.
         */
        int calls;
        Target(String name) { super(name); }
        public void actionPerformed(ActionEvent e) { calls++; }
    }

    /**
     * The shared event's source is a plain string; the targets only count calls.
     */
    static final ActionEvent EVENT = new ActionEvent("src", ActionEvent.ACTION_PERFORMED, "go");

    @Test
    public void relaysToTheTargetAndFollowsItsEnabledState() {
        Target target = new Target("Apply");
        RelayAction relay = new RelayAction(target);
        relay.actionPerformed(EVENT);
        assertEquals(1, target.calls);
        // The relay reports the target's name as its own.
        assertEquals("Apply", relay.getValue(Action.NAME));

        target.setEnabled(false);
        assertFalse(relay.isEnabled());
        // While disabled, the relay does not call its target.
        relay.actionPerformed(EVENT);
        assertEquals(1, target.calls);
        target.setEnabled(true);
        assertTrue(relay.isEnabled());
    }

    @Test
    public void disallowingAndRetargetingKeepTheirOwnState() {
        // A relay with no target starts disabled.
        assertFalse(new RelayAction().isEnabled());

        Target first = new Target("First"), second = new Target("Second");
        RelayAction relay = new RelayAction(first);
        // A value put on the relay takes precedence over the target's name.
        relay.putValue(Action.NAME, "Local");
        assertEquals("Local", relay.getValue(Action.NAME));

        // Disabling the relay itself holds even while the target is disabled and re-enabled; the
        // relay is enabled only when it and its target both allow it.
        relay.setEnabled(false);
        first.setEnabled(false);
        first.setEnabled(true);
        assertFalse("disallowed stays disabled", relay.isEnabled());
        relay.setEnabled(true);
        assertTrue(relay.isEnabled());

        // After retargeting, the old target's state no longer matters and calls go only to the new
        // target.
        relay.setTargetAction(second);
        first.setEnabled(false);
        assertTrue("old target ignored", relay.isEnabled());
        relay.actionPerformed(EVENT);
        assertEquals(1, second.calls);
        assertEquals(0, first.calls);
    }
}
