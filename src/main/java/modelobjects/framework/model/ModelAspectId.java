package modelobjects.framework.model;

import java.util.HashMap;

/**
 * A <tt>ModelAspectId</tt> represents a <i>property name</i>--a label applied to some
 * property of an object.
 * <p>
 * Instances of the <tt>ModelAspectId</tt> class are immutable, interned references to
 * object property names: there is a single instance per name, so instances can be
 * compared by identity and used as map keys.
 *
 * @see                     modelobjects.framework.model.ModelAspectAdapter
 */

public class ModelAspectId {

    /**
     * Public accessor method for looking up a ModelAspectId, after creating the
		instance if necessary.
     */
	public static ModelAspectId forName(String name) {
		// getIdInternal looks the name up and adds it under the class lock, so no thread reads
		// the table while another adds to it.
		return getIdInternal(name); }

    /**
     * Returns the string name for this ModelAspectId.
     */
	public String getName() { return name; }

    /**
     * Returns the name (String) for this ModelAspectId for debugging
     * purposes.
     */
    public String toString() { return name; }

	private synchronized static ModelAspectId getIdInternal(String name) {
		ModelAspectId id = (ModelAspectId) idTable.get(name);
		if (id == null) {
			id = new ModelAspectId(name);
			idTable.put(name, id); }
		return id; }

    /**
     * Private, so forName is the only source of instances, which keeps identity comparison valid.
     */
    private ModelAspectId(String name) { this.name = name; }
    private final String name;

	/**
	 * Entries are never removed, so every requested name keeps its id for the life of the class.
	 */
	private static HashMap idTable = new HashMap();
	}
