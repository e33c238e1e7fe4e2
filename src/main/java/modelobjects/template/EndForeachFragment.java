package modelobjects.template;

class EndForeachFragment extends TemplateFragment {

    /**
     * The Foreach fragment matching this end foreach fragment,
     * where end of previous iteration of the start foreach loop is
     * called by this end foreach loop.
     * If such a fragment is unknown, this value is null.
     */
    private StartForeachFragment startFrag = null;
    /**
     * Index of the matching start fragment, -1 until set. A loop repeats only when startFrag is
     * also set.
     */
    private int startFragIndex = -1;
    
    
    EndForeachFragment(int startPos, int endPos) {
        super(startPos, endPos);
    }

    /**
     * Asks the matching start fragment for another iteration; if there is one, execution resumes
     * just after the start tag, otherwise the current index is left unchanged.
     */
    void processFragment(TemplateProcessor processor) throws TemplateException {
        if (hasMatchingStartFrag()) {
            if (startFrag.startNextIteration(processor)) {
                processor.setCurrentFragmentIndex(startFragIndex + 1);
            }
        }
    }

    public String toString() {
        return "</FOREACH ["
            + startPos + ".." + endPos + "]"
            + ">";
    }

    StartForeachFragment getStartFrag() {
        return startFrag;
    }

    void setStartFrag(StartForeachFragment frag) {
        startFrag = frag;
    }

    int getStartFragIndex() {
        return startFragIndex;
    }

    void setStartFragIndex(int fragIndex) {
        startFragIndex = fragIndex;
    }

    boolean hasMatchingStartFrag() {
        if (startFrag != null) {
            return true;
        }
        else {
            return false;
        }
    }
}
