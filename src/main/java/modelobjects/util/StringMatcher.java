package modelobjects.util;

import java.io.Serializable;

/**
 *  A <code>StringMatcher</code> object is an abstraction of a glob-style
 *  string matcher.  A glob-style pattern consists of literal 
 *  characters and a wildcard character ('*' is the default).  The 
 *  matcher will attempt to find matches to that pattern for arbitrary
 *  strings.  The wildcard character stands for any substring.
 *
 *  <p><code>StringMatcher</code> is an abstract class.  Instances are
 *  obtained through calls to {@link #parsePattern(String)},
 *  {@link #parsePattern(String,char)}, {@link #parseFilePattern(String)},
 *  {@link #parseFilePattern(String,char)},
 *  {@link #parsePattern(String,boolean)}, or
 *  {@link #parsePattern(String,boolean,char)}.</p>
 *
 *  <p>There are two <code>parse</code> methods for files.  They
 *  differ from the usual <code>parse</code> methods in that filenames
 *  are assumed to be case-insensitive on Windows platforms. 
 *  The <code>parse</code> methods that allow the programmer to 
 *  indicate whether the match should ignore case are very explicit
 *  in that regard.</p>
 */

public abstract class StringMatcher implements Serializable
{
    /*------------------------------------------------------------------------
    |  CONSTANTS
    +-----------------------------------------------------------------------*/

    static final char DEFAULT_WILDCARD_CHAR = '*';


    /*------------------------------------------------------------------------
    |  STATIC METHODS
    +-----------------------------------------------------------------------*/

    /**
     *  Determine if a string matches a pattern (static method).
     *  This method is equivalent to:
     * 
     *  <blockquote><code>stringMatches(str, pattern, '*');</code>
     *  </blockquote>
     *
     *  <p>The matcher assumes that the <code>pattern</code> string is
     *  a glob pattern and uses '*' as the wildcard character.</p>
     *
     *  @see #parsePattern(String,char)
     */
    public static boolean stringMatches(String str, String pattern)
    {
        return stringMatches(str, pattern, DEFAULT_WILDCARD_CHAR);
    }
    

    /**
     *  Determine if a string matches a pattern (static method).
     *  This method is equivalent to:
     *  <blockquote>
     *   <code>StringMatcher m = parsePattern(pattern, wildcardChar);
     *         return m.matches(str);</code>
     *  </blockquote>
     *
     *  <p>For more details, see the {@link #parsePattern(String,char)} 
     *  method.</p>
     *
     *  @see #parsePattern(String,char)
     */
    public static boolean stringMatches(String str, String pattern, 
                                        char wildcardChar)
    {
        StringMatcher matcher = parsePattern(pattern, wildcardChar);
        return matcher.matches(str);
    }
    

    /**
     *  Parse a pattern and return the matcher.  (Class method).
     *  This method is equivalent to:
     *  <blockquote>
     *     <code>parsePattern(pattern, false, '*');</code>
     *  </blockquote>
     *
     *  <p>For more details, see the {@link #parsePattern(String,char)} 
     *  method.</p>
     *
     *  @see #parsePattern(String,boolean,char) 
     *  @see #parseFilePattern(String,char)
     */
    public static StringMatcher parsePattern(String pattern)
    {
        return parsePattern(pattern, false, DEFAULT_WILDCARD_CHAR);
    }



    /**
     *  Parse a pattern and return the matcher (case-sensitive).
     *  This method is equivalent to:
     *  <blockquote>
     *     <code>parsePattern(pattern, false, wildcardChar);</code>
     *  </blockquote>
     *
     *  @see #parsePattern(String,boolean,char) 
     *  @see #parseFilePattern(String,char)
     */
    public static StringMatcher parsePattern(String pattern, char wildcardChar)
    {
        return parsePattern(pattern, false, wildcardChar);
    }


    /**
     *  Parse a pattern and return the matcher.  This method is equivalent
     *  to:  
     *  <blockquote>
     *     <code>parsePattern(pattern, getIgnoreFilenameCaseOnPlatform(),
     *                        '*');</code>
     *  </blockquote>
     *  
     *
     *  @see #parsePattern(String)
     *  @see #parseFilePattern(String,char)
     */
    public static StringMatcher parseFilePattern(String pattern)
    {
        return parseFilePattern(pattern, DEFAULT_WILDCARD_CHAR);
    }


    /**
     *  Parse a pattern and return the matcher.  This method is equivalent
     *  to:  
     *  <blockquote>
     *     <code>parsePattern(pattern, getIgnoreFilenameCaseOnPlatform(),
     *                        wildcardChar);</code>
     *  </blockquote>
     *
     *  <p>For more details, see the {@link #parsePattern(String,char)} 
     *  method.</p>
     *  
     *
     *  @see #parsePattern(String,char)
     *  @see #parseFilePattern(String)
     */
    public static StringMatcher parseFilePattern(String pattern, 
                                                 char wildcardChar)
    {
        return parsePattern(pattern, getIgnoreFilenameCaseOnPlatform(),
                            wildcardChar);
    }


    /**
     *  Test whether filename case is ignored on the current platform
     *  (true on Windows).  Cache the value for performance.
     */
    public static boolean getIgnoreFilenameCaseOnPlatform()
    {
        if (ignoreFilenameCaseOnPlatform == null)
        {
            String OSName = System.getProperty("os.name");
            ignoreFilenameCaseOnPlatform = 
                new Boolean(OSName.startsWith("Windows"));
        }

        return ignoreFilenameCaseOnPlatform.booleanValue();
    }


    /**
     *  Parse a pattern and return a matcher that ignores case or not,
     *  as specified.
     *  This method is equivalent to:  
     *  <blockquote>
     *     <code>parsePattern(pattern, ignoreCase, '*');</code>
     *  </blockquote>
     *
     *  @see #parsePattern(String)
     *  @see #parseFilePattern(String)
     *  @see #parsePattern(String,boolean,char)
     */
    public static StringMatcher parsePattern(String pattern, boolean ignoreCase)
    {
        return parsePattern(pattern, ignoreCase, DEFAULT_WILDCARD_CHAR);
    }


    /**
     *  Parse a pattern and return the {@link StringMatcher} object.
     *  Use this method to create an object based on combinations of
     *  constant-string matches (full, starts with, ends with, and 
     *  contains).
     *
     *  @param  pattern 
     *      The pattern to parse.
     *
     *  @param  ignoreCase
     *      Whether to ignore case when creating the pattern.
     *
     *  @param  wildcardChar
     *      The (glob) wildcard character.
     *
     *  @return 
     *      the generated string matcher
     *
     *  @see #parseFilePattern(String,char) 
     *  @see #parsePattern(String)
     *  @see #parsePattern(String,boolean)
     */
    public static StringMatcher parsePattern(String pattern, 
                                             boolean ignoreCase,
                                             char wildcardChar)
    {
        StringMatcher result = null;
        int wildCardIndex = pattern.indexOf(wildcardChar);

        if (wildCardIndex == -1)
        {
            result = new FullMatcher(pattern, ignoreCase);
        }
        else if (wildCardIndex == pattern.length() - 1)
        {
            result = new StartsWithMatcher(pattern.substring(0, 
                                                wildCardIndex), ignoreCase);
        }
        else if (wildCardIndex == 0)
        {
            int nextWildCard = pattern.indexOf(wildcardChar, 1);
            if (nextWildCard == -1)
            {
                result = new EndsWithMatcher(pattern.substring(1), ignoreCase);
            }
            else
            {
                StringMatcher m1 = 
                    new ContainsMatcher(pattern.substring(1, nextWildCard),
                                        ignoreCase);
                if (nextWildCard == pattern.length() - 1)
                {
                    result = m1;
                }
                else
                {
                    StringMatcher m2 =
                        parsePattern(pattern.substring(nextWildCard), 
                                     ignoreCase, wildcardChar);
                    result = new CompoundMatcher(m1, m2);
                }
            }
        }
        else
        {
            StringMatcher m1 =
                new StartsWithMatcher(pattern.substring(0, wildCardIndex),
                                      ignoreCase);
            StringMatcher m2 =
                parsePattern(pattern.substring(wildCardIndex), ignoreCase,
                             wildcardChar);
            result = new CompoundMatcher(m1, m2);
        }

        return result;
    }
    

    /**
     *  Driver to test the generation of matchers.
     *  Prints the case-insensitive matcher parsed from the first argument
     *  and, if a second argument is given, its match index on that string.
     */
    public static void main(String[] args)
    {
        if (args.length == 0)
            System.out.println("Args:  <pattern> [ <sampleString> ]");
        else
        {
            try
            {
                StringMatcher matcher = parsePattern(args[0], true, DEFAULT_WILDCARD_CHAR);
                System.out.println(matcher);
                if (args.length > 1)
                {
                    System.out.println("Match index on \"" + args[1] + "\" = " + 
                                       matcher.matchIndex(args[1]));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /*------------------------------------------------------------------------
    |  METHODS
    +-----------------------------------------------------------------------*/

    /**
     *  Sees if the specified string matches this <code>StringMatcher</code> 
     *  pattern.
     */
    public final boolean matches(String str)
    {
        return (matchIndex(str) != -1);
    }


    /**
     *  Sees if the specified string matches this <code>StringMatcher</code> 
     *  pattern.  Returns the index just past the match, or -1 if there
     *  is no match.
     */
    public abstract int matchIndex(String str);


    /**
     *  Sees if the specified string matches this <code>StringMatcher</code> 
     *  pattern.  The parameter <code>startIndex</code> is the index where
     *  the matcher should start looking.  Returns the index just past the
     *  match, or -1 if there is no match.
     */
    public abstract int matchIndex(String str, int startIndex);



    /*------------------------------------------------------------------------
    |  CLASSES
    +-----------------------------------------------------------------------*/

    private static Boolean ignoreFilenameCaseOnPlatform;


    /**
     *  Helper class that implements the "&" part of the pattern
     *  when it can't be implemented with a simpler rule.
     */

    private static final class CompoundMatcher extends StringMatcher
    {
        CompoundMatcher(StringMatcher m1, StringMatcher m2)
        {
            this.m1 = m1;
            this.m2 = m2;
        }

        public int matchIndex(String str)
        {
            int index1 = m1.matchIndex(str);
            return (index1 == -1) ? -1 : m2.matchIndex(str, index1);
        }

        public int matchIndex(String str, int startIndex)
        {
            int index1 = m1.matchIndex(str, startIndex);
            return (index1 == -1) ? -1 : m2.matchIndex(str, index1);
        }

        public String toString()
        {
            return m1 + " & " + m2;
        }

        private StringMatcher m1;
        private StringMatcher m2;
    }



    /**
     *  Matches patterns with no wildcards.
     */

    private static final class FullMatcher extends StringMatcher
    {
        FullMatcher(String literal, boolean ignoreCase)
        {
            this.literal = literal;
            literalLength = literal.length();
            this.ignoreCase = ignoreCase;
        }

        public int matchIndex(String str)
        {
            boolean matches = ignoreCase ? str.equalsIgnoreCase(literal)
                                         : str.equals(literal);
            return (matches) ? literalLength : -1;
        }

        public int matchIndex(String str, int startIndex)
        {
            return (startIndex == 0) ? matchIndex(str) : -1;
        }

        public String toString()
        {
            return "equals(\"" + literal + "\")";
        }

        private String literal;
        private int    literalLength;
        private boolean ignoreCase;
    }



    /**
     *  Matches "foo*" patterns.
     */

    private static final class StartsWithMatcher extends StringMatcher
    {
        StartsWithMatcher(String prefix, boolean ignoreCase)
        {
            this.prefix = prefix;
            prefixLength = prefix.length();
            this.ignoreCase = ignoreCase;
        }

        public int matchIndex(String str)
        {
            return matchIndex(str, 0);
        }

        public int matchIndex(String str, int startIndex)
        {
            boolean match = str.regionMatches(ignoreCase, startIndex, 
                                              prefix, 0, prefixLength);
            return (match) ? (prefixLength + startIndex) : -1;
        }

        public String toString()
        {
            return "startsWith(\"" + prefix + "\")";
        }

        private String prefix;
        private int    prefixLength;
        private boolean ignoreCase;
    }



    /**
     *  Matches "*foo" patterns.
     */

    private static final class EndsWithMatcher extends StringMatcher
    {
        EndsWithMatcher(String suffix, boolean ignoreCase)
        {
            this.suffix = suffix;
            suffixLength = suffix.length();
            this.ignoreCase = ignoreCase;
        }

        public int matchIndex(String str)
        {
            boolean match = 
                str.regionMatches(ignoreCase, str.length() - suffixLength, 
                                  suffix, 0, suffixLength);
            return (match) ? str.length() : -1;
        }

        public int matchIndex(String str, int startIndex)
        {
            return (str.length() - startIndex >= suffixLength) ? 
                matchIndex(str) : -1;
        }

        public String toString()
        {
            return "endsWith(\"" + suffix + "\")";
        }

        private String suffix;
        private int    suffixLength;
        private boolean ignoreCase;
    }



    /**
     *  Matches "*foo*" patterns.
     */

    private static final class ContainsMatcher extends StringMatcher
    {
        ContainsMatcher(String fragment, boolean ignoreCase)
        {
            this.fragment = fragment;
            fragmentLength = fragment.length();
            this.ignoreCase = ignoreCase;
        }

        public int matchIndex(String str)
        {
            return matchIndex(str, 0);
        }

        public int matchIndex(String str, int startIndex)
        {
            int index = -1;
            if (ignoreCase)
            {
                int n = str.length() - fragmentLength;
                for (int i = startIndex; i <= n; i++)
                {
                    if (str.regionMatches(true, i, fragment, 0, fragmentLength))
                    {
                        index = i;
                        break;
                    }
                }
            }
            else
            {
                index = str.indexOf(fragment, startIndex);
            }
            return (index == -1) ? -1 : index + fragmentLength;
        }

        public String toString()
        {
            return "contains(\"" + fragment + "\")";
        }

        private String fragment;
        private int    fragmentLength;
        private boolean ignoreCase;
    }
}
