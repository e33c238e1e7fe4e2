package modelobjects.expr;

/**
 * Converts the value of each evaluated expression node.
 */
public interface PostEvalConverter {

	/**
	 * return the converted value, or 'value' itself if no conversion applies
	 */
	Object postEvalConvert(Object value);
}
