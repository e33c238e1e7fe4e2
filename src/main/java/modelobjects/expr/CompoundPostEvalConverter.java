package modelobjects.expr;

/**
 * Applies two converters in sequence for a given object.  The first
 * converter attempts to apply its conversion rules and, if it is
 * successful, the second converter is skipped.  Otherwise, the
 * second converter attempts to apply its conversions.
 */
public class
CompoundPostEvalConverter
    implements PostEvalConverter
{
    //----------------------------------------------------------------------
    // Instance variables
    //----------------------------------------------------------------------

    /** First converter to be applied. */
    private PostEvalConverter converter1;

    /** Second converter to be applied. */
    private PostEvalConverter converter2;

    //----------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------

    /**
     * Initializes a compound converter to sequentially apply two
     * converters.
     *
     * @param converter1 First converter to be applied
     * @param converter2 Second converter to be applied if the first
     * fails
     */
    public
    CompoundPostEvalConverter(PostEvalConverter converter1,
                              PostEvalConverter converter2)
    {
        // Both converters are called without a null check, so neither may be null.
        this.converter1 = converter1;
        this.converter2 = converter2;
    }

    //----------------------------------------------------------------------
    // Overrides of PostEvalConverter methods
    //----------------------------------------------------------------------

    /**
     * Returns the result of applying the first converter to the given
     * value or, if the first converter returns the value unchanged,
     * the result of the second converter applied to the given value.
     *
     * @param value Value to be converted.
     * @return Converted value.
     */
    public Object
    postEvalConvert(Object value)
    {
        // "Unchanged" means the same reference: a converter returning a new but equal object
        // counts as having converted. The second converter gets the original value, not the first
        // one's result, so the two never chain.
        Object v = converter1.postEvalConvert(value);
        return (v != value) ? v :
            converter2.postEvalConvert(value);
    }
}
