package modelobjects.template;

/**
 * A IgnoreLiteralFragment will just not be written when processed
 */
class IgnoreLiteralFragment extends TemplateFragment {

    IgnoreLiteralFragment(int startPos, int endPos) {
        super(startPos, endPos);
    }

    /**
     * Deliberately empty: the span it covers is dropped from the output.
     */
    void processFragment(TemplateProcessor p) throws TemplateException {
    }

    public String toString() {
        return "<<ignore "
            + startPos
            + " .. "
            + endPos
            + ">>";
    }

}
