package modelobjects.util;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * An EnumGroup is a related group of EnumValues, akin to enumeration types
 * from other programming languages. Groups are registered globally by name,
 * and may delegate lookups to a parent group.
 *
 * @see EnumValue
 */
public class EnumGroup {
    /**
     * Constructs an EnumGroup with the given name and parentGroup.
     * @param enumGroupName the name assigned to this EnumGroup,
     * which is also used to find this EnumGroup in the global
     * <code>ENUM_GROUP_EXTENT</code>.
     *
     * @param parentGroup the parent EnumGroup of this EnumGroup
     * if there is one; the parent group is searched for EnumValues
     * that have not been found in this group.
     */
    public EnumGroup(String enumGroupName, EnumGroup parentGroup, boolean sealed)
    {
        // Group names are global, so a second group with an existing name throws here; callers
        // that may meet a name again use getEnumGroup(name, true) instead.
        if (EnumGroup.getEnumGroup(enumGroupName) != null) {
            throw new IllegalStateException("duplicate EnumGroup name: " + enumGroupName);
        }

        this.enumGroupName = enumGroupName;
        this.parentGroup = parentGroup;
        this.sealed = sealed;
        this.instanceMap = new HashMap();
        // The group becomes visible to getEnumGroup only from this point on.
        ENUM_GROUP_EXTENT.put(enumGroupName, this);
    }

    /**
     * Constructs an EnumGroup with the given name; the boolean indicates
     * whether the enum group is sealed after the constructor is called.
     */
    public EnumGroup(String enumGroupName, boolean sealed) {
        this(enumGroupName, null, sealed);
    }

    /**
     * Constructs an EnumGroup with the given name.
     */
    public EnumGroup(String enumGroupName) {
        this(enumGroupName, false);
    }

    void recordEnumValue(EnumValue val) {
        recordEnumValue(val, true, true);
    }

    /**
     * Names (String keys) and codes (Integer keys) share one map, so they never clash with each
     * other; a later value with the same name or the same code replaces the earlier entry for that
     * key.
     */
    void recordEnumValue(EnumValue val, boolean byName, boolean byCode)
    {
        if (byName) {
            instanceMap.put(val.getName(), val);
        }
        if (byCode) {
            instanceMap.put(new Integer(val.getCode()), val);
        }
    }

    /**
     * Gets the name of this EnumGroup.
     */
    public String getEnumGroupName() {
        return enumGroupName;
    }

    /**
     * Returns the EnumValue indicated by the code, if one exists;
     * delegates to the parent group if this group does not have
     * a value at this EnumGroup level.
     */
    public EnumValue getByCode(int code) {
        // This group is searched before the parent, so a value here hides a parent value with the
        // same code; getByName below works the same way.
        EnumValue result = (EnumValue) instanceMap.get(new Integer(code));
        if ((result == null) && (parentGroup != null)) {
            return parentGroup.getByCode(code);
        }
        return result;
    }

    /**
     * Returns the EnumValue indicated by the name, if one exists;
     * delegates to the parent group if this group does not have
     * a value at this EnumGroup level.
     */
    public EnumValue getByName(String name) {
        EnumValue result = (EnumValue) instanceMap.get(name);
        if ((result == null) && (parentGroup != null)) {
            return parentGroup.getByName(name);
        }
        return result;
    }

    /**
     * Makes a new instance of an EnumValue of the specified name
     * and code in this EnumGroup and returns it, or null if this
     * group is sealed.
     * This method uses the static method <code>Class.forName()</code>
     * to load a class with the name of this enumGroup, then finds
     * the reflection constructor of that class and invokes it
     * with the two argument values; if that fails, a plain
     * EnumValue is made instead.
     */
    protected EnumValue makeEnumValue(String name, int code)
    {
        if (isSealed()) {
            return null;
        }

        // After the first failure this flag stays false, so later calls make plain EnumValues
        // without retrying reflection; the constructor is looked up once and then reused.
        if (constructSubclassInstance) {
            try {
                if (enumValueCtor == null) {
                    // The group name doubles as a fully qualified class name; that class needs a
                    // public constructor taking (int code, String name), in that order.
                    Class enumValueSubclass = Class.forName(enumGroupName);
                    Class[] ctorParams = {int.class, String.class};
                    enumValueCtor = enumValueSubclass.getConstructor(ctorParams);
                }
                Object[] ctorArgs = {new Integer(code), name};
                return (EnumValue) enumValueCtor.newInstance(ctorArgs);
            } catch (Exception e) {
                System.err.println("Unable to make instance of "
                        + enumGroupName + ": " + e);
                constructSubclassInstance = false;
            }
        }
        // The EnumValue constructor records the new value in this group.
        return new EnumValue(this, code, name);
    }

    /**
     * Returns this EnumGroup's EnumValue instance with the given name
     * and code; creates a new one if necessary.
     */
    public EnumValue findOrCreateEnumValue(String name, int code)
    {
        // An existing value is reused only when both name and code match, and the name may be
        // found in the parent. A different code yields a new value, which replaces this group's
        // entries for that name and code. The result is null when the group is sealed and nothing
        // matches.
        EnumValue value = getByName(name);
        if ((value == null)
                || (value.getCode() != code)) {
            value = makeEnumValue(name, code);
        }

        return value;
    }

    /**
     * Parent values come first, then this group's values are added. Because EnumValue equality
     * includes the group, equal-looking values from parent and child are both kept. Each call
     * returns a new set in no set order.
     */
    public Set getValues() {
        Set result = (parentGroup != null)
                ? parentGroup.getValues()
                : new HashSet();
        result.addAll(instanceMap.values());
        return result;
    }

    /**
     * Get the EnumGroup with the given name.
     */
    public static EnumGroup getEnumGroup(String enumGroupName) {
        return getEnumGroup(enumGroupName, false);
    }

    /**
     * Get the EnumGroup with the given name; constructs a new one if
     * an enum group is not found and createIfNeeded is true.
     */
    public static EnumGroup getEnumGroup(String enumGroupName, boolean createIfNeeded)
    {
        EnumGroup group = (EnumGroup) ENUM_GROUP_EXTENT.get(enumGroupName);
        if ((group == null)
                && createIfNeeded) {
            // A group made here has no parent and is not sealed.
            group = new EnumGroup(enumGroupName);
        }

        return group;
    }

    public EnumValue getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(EnumValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isSealed() {
        return sealed;
    }

    public void setSealed(boolean sealed) {
        this.sealed = sealed;
    }

    public String toString() {
        String parentGroupPart = (parentGroup == null)
                ? ""
                : " parentGroup=" + parentGroup.enumGroupName;
        return "<EnumGroup " + enumGroupName + parentGroupPart + ">";
    }

    private transient boolean constructSubclassInstance = true;

    private String enumGroupName;
    private HashMap instanceMap;
    private EnumValue defaultValue;
    private boolean sealed;

    private EnumGroup parentGroup;
    private transient Constructor enumValueCtor;

    private static HashMap ENUM_GROUP_EXTENT = new HashMap();
}
