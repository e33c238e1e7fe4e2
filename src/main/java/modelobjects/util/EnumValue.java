package modelobjects.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * An EnumValue is an element in a group of EnumValues.  An EnumValue
 * may also be known as an element of an enumeration or of an enumerated type.
 *
 * EnumValues are ordered by their codes, then by their names.
 *
 * When deserialized, an EnumValue looks up the enum group (according
 * to its name) to which it belongs, and searches for the matching
 * value in that group, returning that instance rather than itself.
 *
 * @see EnumGroup
 */
public class EnumValue  implements Serializable, Comparable {
    /**
     * The group must not be null; the new value registers itself under its name and its code,
     * replacing any entry already held under either key.
     */
    public EnumValue(EnumGroup enumGroup, int code, String name) {
        group = enumGroup;
        groupName = enumGroup.getEnumGroupName();
        this.code = code;
        this.name = name;

        enumGroup.recordEnumValue(this);
    }

    /**
     * The group is transient, so after deserialization it is found again by groupName on first
     * use; it stays null if no group of that name is registered.
     */
    public EnumGroup getGroup() {
        if ((group == null)
                && (groupName != null)) {
            group = EnumGroup.getEnumGroup(groupName);
        }
        return group;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int hashCode() {
        return code;
    }

    public int compareTo(Object other) {
        EnumValue that = (EnumValue) other;

        // Codes are compared first and names only break ties; for example, code 3 against code 5
        // gives -2.
        int result = this.code - that.code;
        if (result != 0) {
            return result;
        }

        return this.name.compareTo(that.name);
    }

    public boolean equals(Object obj) {
        boolean result = false;

        if (this == obj) {
            result = true;
        } else if (obj instanceof EnumValue) {
            EnumValue that = (EnumValue) obj;
            if ((this.group == that.group)
                    && (this.code == that.code)
                    && (this.name.equals(that.name))) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Gets a human-readable string representation of this EnumValue.
     */
    public String toString() {
        // For example, group "pkg.Color" with value "red", code 2 prints as "Color:red=2".
        int lastDot = groupName.lastIndexOf('.');
        String group = (lastDot == -1) ? groupName : groupName.substring(lastDot + 1);
        return group + ":" + this.name + "=" + code;
    }

    /**
     * A missing group is created on the spot. The group's default value, which may itself be null,
     * is returned only when findOrCreateEnumValue returns null because the group is sealed.
     */
    public EnumValue getRecordedEnumValue() {
        EnumGroup enumGroup = EnumGroup.getEnumGroup(groupName);
        if (enumGroup == null) {
            enumGroup = new EnumGroup(groupName);
        }

        EnumValue localValue = enumGroup.findOrCreateEnumValue(name, code);
        return (localValue != null) ? localValue : enumGroup.getDefaultValue();
    }

    protected boolean neutralizeSubclassInstancesOnDeserialization() {
        // by default, deserialized subclass instances are replaced
        // with plain EnumValues
        return true;
    }

    protected Object readResolve() throws ObjectStreamException
    {
        // A plain EnumValue is swapped for the instance registered in its group, so deserialized
        // values are the same objects as live ones.
        if (getClass() == EnumValue.class) {
            // find the actual EnumValue that we represent
            return getRecordedEnumValue();
        }

        // By default a subclass instance becomes a new plain EnumValue, which replaces its group's
        // entries for this name and code; a group not yet registered is created, as in
        // getRecordedEnumValue.
        if (neutralizeSubclassInstancesOnDeserialization()) {
            // don't need all of the subclass content
            return new EnumValue(EnumGroup.getEnumGroup(groupName, true), code, name);
        }
        // maybe there is actually an EnumValue that matches
        // the one we represent, so check it out
        Object replacement = getRecordedEnumValue();
        // This deserialized object is kept only when no value matches and there is no default
        // value.
        return  (replacement != null) ? replacement : this;
    }

    public EnumValue makeDerivedValue(String derivedValueName) {
        EnumGroup enumGroup = getGroup();

        return enumGroup.findOrCreateEnumValue(derivedValueName, code);
    }

    static final long serialVersionUID = -7751142842063816257L;

    private String groupName;
    private transient EnumGroup group;
    private int code;
    private String name;
}
