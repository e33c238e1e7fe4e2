package modelobjects.util;

/**
 * Filter that accepts file adapters whose type string matches a pattern.
 */
public class FileAdapterTypeStringFilter implements FileAdapterFilter 
{
  /**
   * Instantiate a file adapter filter using a string pattern.
   * @param pattern  The pattern to match the type string against.
   * @param ignoreCase Boolean: true means case does not matter, else case must match.
   * @param description Description to display in a dialog.
   */
  public FileAdapterTypeStringFilter(String pattern, boolean ignoreCase, String description)
  {
    this.pattern = pattern;
    this.description = description;
    // The case rule is fixed when the pattern is parsed. Later matches cannot switch it.
    stringMatcher = StringMatcher.parsePattern(pattern, ignoreCase);
  } // end of FileAdapterTypeStringFilter(String,boolean,String)
  
  /**
   * This is the description that is provided by the getDescription() method.
   */
  private String description;
  
  /**
   * The pattern this filter was created with.
   */
  private String pattern;
  
  /**
   * The matcher parsed from the pattern.
   */
  private StringMatcher stringMatcher;
  
  /**
   * Simply delegate the call to the stringMatcher, using the type-string for
   * the file adapter to match on.
   * @param file The file adapter to test.
   * @return Boolean: true means the file adapter is allowed through this filter.
   */
  public boolean accept(FileAdapter file) 
  {
    // Only the adapter's type string is tested; its name and path are not.
    return stringMatcher.matches(file.getTypeString());
  } // end of accept(FileAdapter)
  
  public String getDescription()
  {
    // Returned exactly as given to the constructor, with no reference to the pattern.
    return description;
  }
  
} // end of class FileAdapterTypeStringFilter
