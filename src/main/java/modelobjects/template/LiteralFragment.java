package modelobjects.template;

/**
 * A LiteralFragment holds the positions of a sequence of
 * characters that will be copied verbatim to the output when
 * the fragment is processed.
 */
class LiteralFragment extends TemplateFragment {

    LiteralFragment(int startPos, int endPos) {
        super(startPos, endPos);
    }

    void processFragment(TemplateProcessor p)
            throws TemplateException
    {
        // endPos is inclusive, so positions 3..7 write 5 chars.
        p.writeLiteral(startPos, (endPos - startPos) + 1);
    }

    public String toString() {
        return "<<verbatim "
            + startPos
            + " .. "
            + endPos
            + ">>";
    }
    
    
    /**
     * If this fragment ends with any whitespace characters,
     * remove them from this fragment, and 
     * return an IgnoreLiteralFragment holding the removed characters.
     * @param  source  The source chracter array from which this fragment
     *                 was initially parsed.
     * @return an IgnoreLiteralFragment, or null if no ignored 
     *         trailing whitespace was found.
     */
    IgnoreLiteralFragment makeIgnoredTrailingWhitespaceFragment(char[] source) {
        // The char at start is never examined, so an all-whitespace fragment keeps its first char.
        // Example: "ab  " at 0..3 becomes 0..1, and 2..3 is returned as ignored.
        int start = getStartPosition();
        int end = getEndPosition();
        int pos;
        // Run backwards from the end of this fragment, looking for
        // whitespace chars.  Stop when we find any non-whitespace char,
        // or when we reach the beginning of this fragment.
        for (pos = end;  pos > start;  --pos) {
            char c = source[pos];
            if (WHITESPACE_CHARS.indexOf(c) == -1) {
                break;
            }
        }
        // pos is below end only if at least one trailing whitespace char was passed over.
        if (pos < end) {
            // We've found trailing whitespace.  Adjust this
            // fragment, and return an ignore-literal fragment to
            // capture the ignored characters.
            this.setEndPosition(pos);
            return new IgnoreLiteralFragment(pos + 1, end);
        }
        else {
            // Nothing found
            return null;
        }
    }

    static final String WHITESPACE_CHARS = " \t\n\r";
}
