/*
 * Marks the end of an IF block; processing it writes nothing and changes no processor state.
 */
package modelobjects.template;

class EndIfFragment extends TemplateFragment {

    EndIfFragment(int startPos, int endPos) {
        super(startPos, endPos);
    }

    void processFragment(TemplateProcessor p) throws TemplateException {
        // Do nothing.
    }

    public String toString() {
        return "</IF ["
            + startPos + ".." + endPos + "]"
            + ">";
    }

}
