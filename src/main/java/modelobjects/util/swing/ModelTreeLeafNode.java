package modelobjects.util.swing;

import java.util.Collections;
import java.util.List;

/**
 * A ModelTreeNode that does not allow children; its computed list of children
 * is always empty.
 */
public class ModelTreeLeafNode extends ModelTreeNode
{

	// ------------------------------------------------------------------
	// Constructors :

	/**
	 * Construct a new leaf node for the given user object.
	 */
	public ModelTreeLeafNode(Object userObject)
	{
		// The second argument goes to the ModelTreeNode constructor.
		super(userObject, false);
	}

	// ------------------------------------------------------------------
	// Implementation of ModelTreeNode methods :

	protected List<ModelTreeNode> computeChildren()
	{
		// The shared empty list is immutable, so callers must never add to it.
		return Collections.emptyList();
	}

	// ------------------------------------------------------------------
	// Serial :

	private static final long serialVersionUID = -6022071347596681468L;

}
