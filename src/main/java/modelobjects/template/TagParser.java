package modelobjects.template;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

/** This class contains generic "helper" methods for use in processing the 
    different kinds of ROADML tags in the TemplateParser.  It also contains
    the TagAttribute class. */

abstract class TagParser {

  private static final char SINGLE_QUOTE = '\'';
  private static final char DOUBLE_QUOTE = '\"';
  
  /** Should be implemented by subclasses to parse the tag and return a TemplateFragment. */

  abstract TemplateFragment extractFragment(TemplateParser parser, int startPos);

/** 
 * Finds the position '>' that terminates the tag starting at startPos.  A potential complication
 * is that a tag may be of the form &lt;TAGNAME ATTR='exprString'> where exprString contains
 * a greater than symbol. The code thus routinely skips over quoted strings to avoid this problem.
 */

  static int tagEndPos(int startPos, char[] source, int sourceLength) {
    // quoteChar matters only while inString is true.
    char quoteChar = DOUBLE_QUOTE;             // default quote char
    
    boolean inString = false;                         // if last char was in a string constant
    for (int i = startPos; i < sourceLength; i++) {
      switch (source[i]) {
        case '>':
          if (!inString)
            return i;
          break;
                   
        case DOUBLE_QUOTE:
        case SINGLE_QUOTE:
          // Either quote character opens a string, but only the same character closes it, so in
          // 'a"b' the double quote is ordinary text.
          if (!inString) {
            inString = true;
            quoteChar = source[i];                             // first quote character found.
          }
          else {
            if (source[i] == quoteChar) {          // second quote character (hopefully)
              inString = false;
            }
            // skip over embedded quote
          }
          break;

        // Inside a string a backslash skips the next character, so an escaped quote does not close
        // the string. Outside a string it has no effect.
        case '\\':
          if (inString)
            i++;
         // skip over litereal char
         break;

        default:
      }
    }

    // -1 is returned when no unquoted '>' appears before sourceLength.
    return -1;                // terminating <TAG> end character not found
  }

/** Finds position of next "&lt;" after startPos. */

  static int nextTagPos(int startPos, char[] source, int sourceLength) {    
    for (int i = startPos; i < sourceLength; i++) {
      if (source[i] == '<')
        return i;
    }
    return -1;
  }

/** Work function: Checks if the tag at startPos has the given name (in upper or lower case). */

  boolean tagNameMatches(char[] source, int startPos, int len, String upperName, String lowerName) {
    // Starts after the '<' at startPos.
    int pos = startPos + 1;
    int i = 0;
    int n = upperName.length();
    
    // Each position may match either case independently, so mixed case such as "ForEach" also
    // matches. If the source ends early, pos equals len and the method returns false.
    for (; i < n && pos < len; pos++, i++) {
      char c = source[pos];
      if (c != upperName.charAt(i) &&
          c != lowerName.charAt(i))
        return false;
    }
    // the name must be followed by a non-alphanumeric character
    if (pos < len && !Character.isLetterOrDigit(source[pos]))
      return true;
    
    return false;
  }

  /** Extracts the name/value attrs and their values.  It uses a
  StreamTokenizer to parse the attrs string according to the usual rules
  extended by the fact that '.', '-' and '_' should be considered as alphabetic
  chars. The body is in two parts. The first collects the attrs and the
  second "massages" the result into an array.  */ 

  TagAttribute[] collectAttributes(String attrsString, char[] source, int pos) {  
    // first token of an attribute is a word, number or quoted string
    // optionally followed by a = and another token
    // after each complete attribute attempt to get the next
    StreamTokenizer toks = new StreamTokenizer(new StringReader(attrsString));
    // After resetSyntax every character is ordinary unless listed below. '=' therefore comes back
    // as its own token type, and digits are read as words rather than numbers.
    toks.resetSyntax();
    toks.eolIsSignificant(false);
    toks.whitespaceChars(' ',' ');
    toks.whitespaceChars('\t','\t');
    toks.whitespaceChars('\n','\n');
    toks.whitespaceChars('\r','\r');
    toks.wordChars('a','z');
    toks.wordChars('A','Z');
    toks.wordChars('0','9');
    toks.wordChars('_', '_');
    // For a quoted token, ttype is the quote character and sval holds the text without the quotes.
    toks.quoteChar('\"');
    toks.quoteChar('\'');
    
    // deal with dotted expressions
    toks.wordChars('.', '.');
    // '.' and '-' are word characters, so a dotted path or a hyphenated value stays one token.
    toks.wordChars('-', '-');
    
        
    Vector collectedAttrs = new Vector(4);  // normally there will be 1 or 2 attributes
    int ttype=0;
    boolean hadErrors = false;
        
    while (ttype != StreamTokenizer.TT_EOF) {
        String attrName = "";
        String attrValue = null;
        try {
          ttype = toks.nextToken();
          if (ttype == StreamTokenizer.TT_EOF) {
            break;
          }
            
          // A value with no "name=" before it is kept with the empty name "", which the tag
          // parsers treat as the default attribute.
          if (ttype == StreamTokenizer.TT_WORD
              || (ttype == SINGLE_QUOTE)
              || (ttype == DOUBLE_QUOTE)) {
            attrValue = toks.sval;
            ttype = toks.nextToken();
            // Without '=', the lookahead token is pushed back so that it starts the next
            // attribute.
            if (ttype == '=') {
              attrName = attrValue;
              ttype = toks.nextToken(); // get the real attrValue
              if (ttype == StreamTokenizer.TT_WORD
                  || ttype == SINGLE_QUOTE
                  || ttype == DOUBLE_QUOTE)
                attrValue = toks.sval;
              else {
                // After "name=" without a usable value, the attribute is dropped and the bad token
                // is consumed.
                hadErrors = true;
                continue;
              }
            }
            else
              toks.pushBack();
          }
          else {
            // A token that cannot start an attribute, such as a stray '=' or '/', is skipped and
            // flagged.
            hadErrors = true;
            continue;
          }
        } 
        catch (IOException ioe) {
          continue;
        }

        collectedAttrs.addElement(new TagAttribute(attrName, attrValue));
    }   // end while

    // display error at end of parse
    if (hadErrors)
      System.err.println(
        "Error parsing attributes in '" + attrsString + "' on line " +
        TemplateParser.lineNumber(source, pos));

    // Errors are reported once per tag, after all attributes have been collected.
    TagAttribute[] result = new TagAttribute[collectedAttrs.size()];
    collectedAttrs.copyInto(result);
    return result;
  }
  
  // Static inner class that holds an attribute name/value pair (see collectAttributes).

  static class TagAttribute {
    
    TagAttribute(String attrName, String attrValue) {
      this.attrName = attrName;
      this.attrValue = attrValue;
    }

    String getAttrName() {
      return attrName;
    }

    String getAttrValue() {
      return attrValue;
    }

    private String attrName;
    private String attrValue;
  }
}
