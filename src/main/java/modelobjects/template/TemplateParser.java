package modelobjects.template;

import java.util.Vector;

import modelobjects.expr.ExprParser;

/**
 * Parser for ModelObject templates.
 *
 * A client extracts the sequence of parsed TemplateFragments from a source
 * template by calling TemplateParser.parse(), after constructing a
 * TemplateParser with the desired set of TagParsers.
 *
 * Client code will merge the parsed TemplateFragments with replacement data to
 * generate a final completed document by using a TemplateProcessor.
 */
public class TemplateParser {

  /**
   * The default name to use for the topmost enclosing replacement data object.
   * 
   * @see TemplateParser#TemplateParser(char[], TagParser[] , String)
   */
  public static final String DEFAULT_TOP_LEVEL_ID = "TOP_LEVEL";

  /**
   * Construct a TemplateParser for a given source template and a given set of
   * TagParsers. The given TagParsers will be used each time the parser
   * encounters the "&lt;" character in the template source.
   * <p>The default topmost enclosing replacement data object identifier
   * ({@link TemplateParser#DEFAULT_TOP_LEVEL_ID}) will
   * be made available so that references to that object in fragment
   * expressions will evaluate properly.
   * <p> Use {@link TemplateParser#TemplateParser(char[], TagParser[] , String)}
   * to supply another replacement data object identifier.
   * 
   * @param templateSource The raw template source data.
   * @param tagParsers An array TagParsers containing recognizers for particular
   *          tags.
   */
  TemplateParser(char[] templateSource, TagParser[] tagParsers) {
    // Uses DEFAULT_TOP_LEVEL_ID as the top-level name.
    this(templateSource, tagParsers, DEFAULT_TOP_LEVEL_ID);
  }

  /**
   * Construct a TemplateParser for a given source template, a given set of
   * TagParsers, and a given template replacement data container name. The given
   * TagParsers will be used each time the parser encounters the "&lt;"
   * character in the template source.
   * 
   * @param templateSource The raw template source data.
   * @param tagParsers An array TagParsers containing recognizers for particular
   *          tags.
   * @param topLevelId The name that will be used to refer to the top-level
   *          enclosing object whose properties resolve the expressions in
   *          &lt;SUBST&gt; and other tags.
   * @see TemplateProcessor
   */
  TemplateParser(char[] templateSource, TagParser[] tagParsers, String topLevelId) {
    this.templateSource = templateSource;
    this.tagParsers = tagParsers;
    this.topLevelId = topLevelId;

    // Construct the base expression parser.
    // Note that property names inside template expressions are normally NOT
    // case sensitive, but you can change that with
    // getExpressionParser().setPropertyNamesAreCaseSensitive(true).
    exprParser = new ExprParser();
    // The parser starts case-insensitive. defaultParseTemplateSource overrides this after
    // construction.
    exprParser.setPropertyNamesAreCaseSensitive(false);
  }

  /**
   * Answer the Expression parser instance currently in use.
   * 
   * @return the Expression parser instance currently in use.
   */
  public ExprParser getExpressionParser() {
    return exprParser;
  }

  /**
   * Parse the source template using the default set of predefined good tags
   * (Expression parser property names are <b>not</b> case sensitive). Answer a
   * sequence of TemplateFragments suitable for processing by a
   * TemplateProcessor.
   * 
   * @param templateSource The raw template data as an array of char.
   * @return the parsed sequence of TemplateFragments.
   */
  public static TemplateFragment[] defaultParseTemplateSource(char[] templateSource) {
    return defaultParseTemplateSource(templateSource, null, false);
  }

  /**
   * Parse the source template using the default set of predefined good tags.
   * Answer a sequence of TemplateFragments suitable for processing by a
   * TemplateProcessor.
   * 
   * @param templateSource The raw template data as an array of char.
   * @param staticMethodClasses classes whose public static methods the
   *          template's expressions may call, or null.
   * @param caseSensitive whether property names in expressions are case
   *          sensitive.
   * @return the parsed sequence of TemplateFragments.
   */
  public static TemplateFragment[] defaultParseTemplateSource(char[] templateSource, Class[] staticMethodClasses, boolean caseSensitive) {
    // Parsers are tried in this order for each '<', and the first one that returns a fragment
    // wins, so order decides precedence.
    TagParser[] tagParsers = {new SubstTagParser(), new ShortSubstTagParser(), new VariableTagParser(), new StartIfTagParser(), new ElseTagParser(), new EndIfTagParser(), new StartForeachTagParser(), new EndForeachTagParser(),};
    TemplateParser parser = new TemplateParser(templateSource, tagParsers);
    // This must run before parse(), because tag parsers parse expressions while extracting
    // fragments.
    parser.exprParser.setPropertyNamesAreCaseSensitive(caseSensitive);
    for (int i = 0; staticMethodClasses != null && i < staticMethodClasses.length; ++i) {
      parser.exprParser.addImportedClass(staticMethodClasses[i]);
    }
    return parser.parse();
  }

  /**
   * Parse the template code into an array of TemplateFragments for subsequent
   * processing.
   * 
   * @return the parsed sequence of TemplateFragments.
   */
  public TemplateFragment[] parse() {
    char[] source = templateSource;
    // The fragments produced cover the source in order. Each one spans an inclusive [start..end]
    // range.
    int sourceLength = templateSource.length;

    Vector frags = new Vector();

    int pos = 0;
    while (pos < sourceLength) {
      TemplateFragment specialFrag = getNextFragment(pos, source, sourceLength);
      if (specialFrag != null) { // there was a tag we recognized
        int startPos = specialFrag.getStartPosition();
        int endPos = specialFrag.getEndPosition();
        // End positions are inclusive. For example, with pos 4 and a tag at 10, the literal spans
        // 4..9.
        if (startPos > pos) { // tag doesn't start at cur position in source, so
          // we have some
          // intervening literal data to take care of.
          LiteralFragment literalFrag = new LiteralFragment(pos, startPos - 1);

          // Add the literal fragment to our list.
          frags.addElement(literalFrag);

          // Handle the whitespace if specified.
          // See TemplateFragment.ignorePrecedingWhitespace().
          if (specialFrag.ignorePrecedingWhitespace()) {
            // The ignored-whitespace fragment goes after the literal and before the tag. It is
            // null when there is nothing to ignore.
            IgnoreLiteralFragment ignoreFrag = literalFrag.makeIgnoredTrailingWhitespaceFragment(source);
            if (ignoreFrag != null) {
              frags.addElement(ignoreFrag);
            }
          }
        }

        // Add the special fragment to our list.
        frags.addElement(specialFrag);

        // endPos is the inclusive end of the tag, so scanning resumes on the character after it.
        pos = endPos + 1;
      } else { // no more tags in this source; treat the rest of the source
        // as literal
        if (pos < sourceLength) {
          // Unrecognized text, including any '<' that no parser accepted, is emitted as literal
          // text up to the last index.
          LiteralFragment literalFrag = new LiteralFragment(pos, sourceLength - 1);
          frags.addElement(literalFrag);
        }
        break;
      }
    }

    int numFrags = frags.size();
    TemplateFragment[] parsedTemplate = new TemplateFragment[numFrags];
    frags.copyInto(parsedTemplate);

    // Now that all the template fragments have been allocated, do any
    // post-parse initialization for each of them.
    for (int i = 0; i < numFrags; ++i) {
      // This runs only after every fragment exists. Each call receives the whole array and its own
      // index, so a fragment can inspect others in the array.
      parsedTemplate[i].postParseAnalyze(source, parsedTemplate, i);
    }

    return parsedTemplate;
  }

  /**
   * Answers the name used to refer to the top-level replacement data container
   * object whose properties resolve the expressions in &lt;SUBST&gt; and other
   * tags.
   * 
   * @return the name used to refer to the top-level replacement data container
   *         object.
   * @see TemplateProcessor#TOP_LEVEL_OBJ_ID
   */
  public String getTopLevelId() {
    return topLevelId;
  }

  /**
   * Answer the raw data for the original source template.
   * 
   * @return the raw data for the original source template.
   */
  public char[] getTemplateSource() {
    return templateSource;
  }

  /**
   * Answer the line number in the source corresponding to a certain character
   * position. It is the responsibility of the individual template fragments to
   * keep track of the source position of interesting things such as property
   * name strings.
   * 
   * @param source The source char array for which the line number is needed.
   * @param position The position in source whose line number is desired.
   * @return the line number corresponding to position in source.
   */
  public static int lineNumber(char[] source, int position) {
    int result = 1;
    // Counts only newlines strictly before position, so position 0 is line 1. A position past the
    // end is clamped. For "a\nb", position 2 gives line 2.
    int n = Math.min(source.length, position);
    for (int i = 0; i < n; ++i) {
      if (source[i] == '\n')
        ++result;
    }
    return result;
  }

  /**
   * Return the next recognizable fragment, starting the search at a given
   * position. If no more tags are encountered, answer null.
   */
  private TemplateFragment getNextFragment(int startPos, char[] source, int sourceLength) {
    TagParser[] tagParsers = this.tagParsers;
    int numTagParsers = tagParsers.length;
    // The search skips plain text and only tries parsers at '<' characters.
    int tagPos = nextTagPos(startPos, source, sourceLength);
    while (tagPos != -1) {

      for (int p = 0; p < numTagParsers; ++p) {
        try {
          TemplateFragment frag = tagParsers[p].extractFragment(this, tagPos);
          if (frag != null) {
            return frag;
          }
        } catch (RuntimeException rte) {
          System.err.println("***************************************************");
          System.err.println("ERROR parsing tag on line " + lineNumber(source, tagPos) + ": " + rte);
          // After an exception the remaining parsers are skipped for this '<', and the search
          // moves on. The failed tag text then ends up inside a literal fragment.
          break; // something gnarly went wrong, so skip over the bogus tag
        }
      }

      // Didn't get a recognized tag at tagPos, so look for next one.
      tagPos = nextTagPos(tagPos + 1, source, sourceLength);
    }

    // No more tags in source...
    return null;
  }

  private static int nextTagPos(int startPos, char[] source, int sourceLength) {
    for (int i = startPos; i < sourceLength; ++i) {
      if (source[i] == '<') {
        return i;
      }
    }

    // -1 means no '<' remains at or after startPos.
    return -1;
  }

  private char[] templateSource;

  private TagParser[] tagParsers;

  private String topLevelId;

  private ExprParser exprParser;

}
