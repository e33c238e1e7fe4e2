package modelobjects.template;

class ElseFragment extends TemplateFragment {

    /**
     * The index of the endif fragment matching this 'else' fragment.
     * If such a fragment is unknown, this value is negative.
     */
    protected int endFragIndex = -1;
    
    
    ElseFragment(int startPos, int endPos) {
        super(startPos, endPos);
    }

    /**
     * A known endif makes execution resume at the fragment just after it, so every fragment
     * between this else and that endif is skipped.
     */
    public void processFragment(TemplateProcessor processor) throws TemplateException {
        if (hasMatchingEndTag()) {
            processor.setCurrentFragmentIndex(getEndFragIndex() + 1);
        }
    }

    public String toString() {
        return "<ELSE ["
            + startPos + ".." + endPos + "]"
            + ">";
    }

    public int getEndFragIndex() {
        return endFragIndex;
    }

    public void setEndFragIndex(int index) {
        endFragIndex = index;
    }

    /**
     * True once setEndFragIndex has stored a non-negative index; the initial -1 means no matching
     * endif.
     */
    public boolean hasMatchingEndTag() {
        if (endFragIndex >= 0) {
            return true;
        }
        else {
            return false;
        }
    }
}
