package modelobjects.template;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import modelobjects.expr.EvaluationResult;
import modelobjects.expr.Expression;

/*
 * Represents a FOREACH HTML tag in a template.
 */
class StartForeachFragment extends TemplateFragment {

    private int endFragIndex;
    private String elemVarName;      // element variable name
    private String elemType;         // type of element variable
    private String exprString;       // value expression in external form
    private Expression expression;    // value expression in internal form
    private String enumerationVarName; // name of enumeration 

    /**
     * Creates a new StartForeachFragment object for the given start/end
     * positions (tag length) for he given element variable name, type and
     * expression form.
     */
    StartForeachFragment(int startPos, int endPos, String elemVarName, String elemType,
            String exprString, Expression expression) {
        super(startPos, endPos);
        this.elemVarName = elemVarName;
        this.elemType = elemType;
        this.exprString = exprString;
        this.expression = expression;
        // -1 means no matching </FOREACH> was found. Only postParseAnalyze sets a real index, and
        // hasMatchingEndTag tests for >= 0.
        endFragIndex = -1;                   // indicate that no endFrag
        // Each instance takes a new number from the shared static counter, so nested loops store
        // their enumerations under distinct names.
        enumerationVarName = generateEnumerationVarName();
    }

    /**
     * Returns the index in the fragment array of the EndForeachFragment object
     * matching this fragment.
     */
    int getEndFragIndex() {
        return endFragIndex;
    }

    /**
     * Used to set index of EndForeachFragment object matching this object in
     * the fragment array.
     */
    void setEndFragIndex(int index) {
        this.endFragIndex = index;
    }

    /**
     * Returns true if this fragment has a matching end fragment.
     */
    boolean hasMatchingEndTag() {
        if (endFragIndex >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called when the template processor is about to process this fragment at
     * run-time while generating the output document. Positions the processor
     * just after the start of the loop.
     */
    void processFragment(TemplateProcessor tp) throws TemplateException {
        EvaluationResult evalResult =
                expression.evaluate(
                        tp, tp.getPostEvalConverter(), Expression.SCRIPT_EVAL);

        // A null value gives zero iterations. A value that is not an Enumeration, Object[],
        // Iterator or Collection gives exactly one iteration over itself.
        Enumeration iterator = getEnumeration(evalResult.getValue());
        // The enumeration is stored under the generated name so that each later startNextIteration
        // call can fetch it again.
        tp.recordVariable(this, enumerationVarName, null, iterator);

        // The element variable is recorded empty before the first iteration; startNextIteration
        // then assigns it with setVariable.
        tp.recordVariable(this, elemVarName, null, null);
        // If the sequence is empty, this first call already pops the scope and jumps past
        // </FOREACH>, so the body is never output.
        startNextIteration(tp);
    }

    /**
     * Called when the next iteration of the loop is about to be performed. Gets
     * the next element or moves processing to just after the matching end
     * tag (if there are no more elements to process).
     *
     * @return false if there are no more elements
     */
    boolean startNextIteration(TemplateProcessor tp) {
        // The cast relies on processFragment having recorded an Enumeration under this name before
        // any call.
        Enumeration iterator =
                (Enumeration) tp.getProperty(enumerationVarName);

        if (iterator.hasMoreElements()) {
            Object elem = iterator.nextElement();
            // Every element is checked against the TYPE attribute, which may be null when the tag
            // had none.
            tp.typeCheck(elem, elemType, getStartPosition());
            tp.setVariable(elemVarName, elem);
            return true;
        } else {
            // remove scope
            tp.popScope(enumerationVarName);

            // Without a matching end tag the fragment index is left unchanged.
            if (hasMatchingEndTag()) {
                // move past end fragment
                tp.setCurrentFragmentIndex(endFragIndex + 1);
            }
            return false;
        }
    }

    /**
     * For debug purposes.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("<FOREACH");
        buf.append(" [" + startPos + ".." + endPos + "]");
        buf.append(elemVarName);
        buf.append("=");
        buf.append("'");
        buf.append(expression);
        buf.append("'");
        if (elemType != null) {
            buf.append(" TYPE='");
            buf.append(elemType);
            buf.append("'");
        }
        buf.append(">");
        return buf.toString();
    }

    /**
     * Called as soon as the template has been parsed. Allows a fragment to do
     * any minor book-keeping it might need.
     */
    void postParseAnalyze(
            char[] templateSource,
            TemplateFragment[] parsedTemplate,
            int fragmentIndex) {
        // look for matching end tag
        int templateLength = parsedTemplate.length;
        // The scan starts at this fragment itself, so nesting becomes 1 at once. For FOREACH,
        // FOREACH, /FOREACH, /FOREACH it runs 1, 2, 1, 0, and the end tag that brings it to 0 is
        // the match.
        int nesting = 0;

        // get the next tag of interest
        for (int i = fragmentIndex; i < templateLength; i++) {
            TemplateFragment frag = parsedTemplate[i];
            if (frag instanceof StartForeachFragment) {
                nesting++;
            }
            if (frag instanceof EndForeachFragment) {
                nesting--;
                if (nesting == 0) {
                    EndForeachFragment endFrag = (EndForeachFragment) frag;
                    endFrag.setStartFrag(this);
                    endFrag.setStartFragIndex(fragmentIndex);
                    setEndFragIndex(i);
                    return;
                }
            }
        }

        // This is reached only when no end tag balances this start tag. In that case endFragIndex
        // stays -1.
        System.err.println(
                "Error: missing </FOREACH> tag for <FOREACH ...> tag on line "
                + TemplateParser.lineNumber(templateSource, startPos));
    }

    /**
     * The counter is shared by all instances and never reset, so names stay distinct across every
     * template parsed in the process.
     */
    protected static int enumVarCounter = 1;

    /**
     * Generates a unique name for an enumeration variable. This is used since
     * foreach blocks can be nested and thus there can be several active
     * enumerations associated with the same template.
     */
    String generateEnumerationVarName() {
        return ("<<<enumeration - " + (enumVarCounter++) + ">>>");
    }

    /**
     * Creates an Enumeration object from the object (an Enumeration, array,
     * Iterator or Collection; any other object yields a single element).
     */
    @SuppressWarnings("unchecked")
	Enumeration getEnumeration(Object obj) {
        // A null value yields an enumeration with no elements, so the loop body is skipped.
        if (obj == null) {
            return new NullEnumeration();
        }
        // An Enumeration is used as is, so the loop consumes it.
        if (obj instanceof Enumeration) {
            return (Enumeration) obj;
        } else if (obj instanceof Object[]) {
            // Arrays of primitives are not Object[], so they fall through to the single-element
            // case.
            return new ArrayEnumeration((Object[]) obj);
        } else if (obj instanceof Iterator) {
            return new IteratorEnumeration((Iterator) obj);
        } else if (obj instanceof Collection) {
            // Elements come in the collection's own iteration order.
            return Collections.enumeration((Collection) obj);
        } else {
            return new UnitEnumeration(obj);
        }
    }

    /**
     * This enumeration is always empty. nextElement returns null rather than throwing.
     */
    static class NullEnumeration implements Enumeration {

        public boolean hasMoreElements() {
            return false;
        }

        public Object nextElement() {
            return null;
        }
    }

    static class ArrayEnumeration implements Enumeration {

        Object[] array;
        /**
         * The length is captured once at construction.
         */
        int length;
        int index;

        ArrayEnumeration(Object[] array) {
            this.array = array;
            this.index = 0;
            this.length = array.length;
        }

        public boolean hasMoreElements() {
            if (index < length) {
                return true;
            } else {
                return false;
            }
        }

        public Object nextElement() {
            // Callers must check hasMoreElements first. Past the end, the array access throws
            // ArrayIndexOutOfBoundsException.
            return array[index++];
        }
    }

    /**
     * Yields its object exactly once; hasMoreElements turns false after the first nextElement.
     */
    static class UnitEnumeration implements Enumeration {

        Object obj;
        boolean done;

        UnitEnumeration(Object obj) {
            this.obj = obj;
            done = false;
        }

        public boolean hasMoreElements() {
            return !done;
        }

        public Object nextElement() {
            done = true;
            return obj;
        }
    }

    static class IteratorEnumeration implements Enumeration {

        Iterator iter;

        IteratorEnumeration(Iterator iter) {
            this.iter = iter;
        }

        public boolean hasMoreElements() {
            return iter.hasNext();
        }

        public Object nextElement() {
            return iter.next();
        }
    }

}
