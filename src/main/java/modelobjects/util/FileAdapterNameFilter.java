package modelobjects.util;

/**
 * A FileAdapterNameFilter applies the pattern specified
 * in its constructor to the output of
 * <code>FileAdapter.getName()</code> to determine if the
 * FileAdapter should be accepted.
 *
 * @see FileAdapterFilter
 */
public class FileAdapterNameFilter implements FileAdapterFilter {
    public FileAdapterNameFilter(String pattern, boolean ignoreCase, String description) {
        this.pattern = pattern;
        this.description = description;
        // The pattern is parsed once here, so each accept call only runs the match; case
        // sensitivity is fixed at construction.
        this.stringMatcher = StringMatcher.parsePattern(pattern, ignoreCase);
    }

    public boolean accept(FileAdapter fileAdapter) {
        // Only the final name element is matched, so "*.java" accepts "src/A.java" through its
        // name "A.java".
        return stringMatcher.matches(fileAdapter.getName());
    }

    public String getDescription() {
        return description;
    }

    private String pattern;
    private String description;
    private StringMatcher stringMatcher;
}
