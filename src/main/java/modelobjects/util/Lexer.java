/*
 * Turns character input into a stream of tokens: each getToken call returns an int type code, and
 * the getters then give that token's text, the whitespace and comments before it, and its line and
 * character offset. The private getToken skips whitespace, then dispatches on the first remaining
 * character to a helper for numbers, identifiers, quoted literals, comments or one- and
 * two-character operators. Helpers look one character ahead and push back what they do not use.
 * All of them append into the shared tokenSource and tokenWhiteSpace buffers and advance position
 * and lineNumber. The buffers are cleared only when the next token or line starts, so getter
 * results describe the most recent getToken or readCurrentLine call.
 */
package modelobjects.util;

import java.io.FileReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

/**
 * Implements LexerTokenTypes so the TT_ type codes can be used unqualified; getToken can also
 * return a character's own code for characters that have no TT_ case.
 */
public class Lexer implements LexerTokenTypes
{
    /**
     * Values for setIdStyle, which picks the character rules for identifiers; a value outside
     * these acts as JAVA_ID_STYLE through the default branches.
     */
    public static final int JAVA_ID_STYLE = 1;
    public static final int HTML_ID_STYLE = 2;
    public static final int SQL_ID_STYLE = 3;
    public static final int ALPHA_ID_STYLE = 4;
    public static final int ALPHANUM_ID_STYLE = 5;

    public Lexer( String stringSource )
    {
        this( new StringReader( stringSource ) );
    }

    public Lexer( Reader source )
    {
        // A PushbackReader built this way holds one character, which is enough because every
        // helper unreads at most one character before the next read.
        reader = new PushbackReader( source );
        // Lines count from 1 and character offsets from 0.
        lineNumber = 1;
        position = 0;
        tokenLineNumber = 1;
        tokenPosition = 0;
        done = false;
        tokenSource = new StringBuffer();
        tokenWhiteSpace = new StringBuffer();
        // The default style lets identifiers start with a letter and continue with letters or
        // digits; comment skipping and escapes stay off until their setters are called, since
        // boolean fields start false.
        idStyle = ALPHANUM_ID_STYLE;
        stringPool = new Hashtable();
        internmentEnabled = true;
    }

    public String getTokenSource()
    {
        // Goes through the pool, so equal token texts come back as one shared String while
        // interning is on.
        return internString( tokenSource.toString() );
    }

    public String getTokenString( int tokenType )
    {
        // Only these types carry text read from the input; every other type maps to fixed text,
        // including the character-code types getToken returns for unknown characters.
        switch( tokenType )
        {
        case TT_HEX_LITERAL:
        case TT_FLOAT_LITERAL:
        case TT_INT_LITERAL:
        case TT_CHAR_LITERAL:
        case TT_STRING_LITERAL:
        case TT_IDENTIFIER:
        case TT_LINE:
            return getTokenSource();
        }

        return getOperatorName( tokenType );
    }

    public static String getOperatorName( int tokenType )
    {
        switch( tokenType )
        {
        case TT_EOF: return "";

        case TT_ASSIGN: return "=";
        case TT_NE: return "!=";
        case TT_EQ: return "==";
        case TT_LT: return "<";
        case TT_GT: return ">";
        case TT_LE: return "<=";
        case TT_GE: return ">=";
        case TT_LTGT: return "<>";
        case TT_SHIFT_RIGHT: return ">>";
        case TT_SHIFT_LEFT: return "<<";
        case TT_PLUS: return "+";
        case TT_MINUS: return "-";
        case TT_TIMES: return "*";
        case TT_DIVIDE: return "/";
        case TT_LBRACE: return "{";
        case TT_RBRACE: return "}";
        case TT_LBRACKET: return "[";
        case TT_RBRACKET: return "]";
        case TT_LPAREN: return "(";
        case TT_RPAREN: return ")";
        case TT_DOT: return ".";
        case TT_COMMA: return ",";
        case TT_SEMICOLON: return ";";
        case TT_COLON: return ":";
        case TT_AT: return "@";
        case TT_QUESTION: return "?";
        case TT_HASH: return "#";
        case TT_PERCENT: return "%";
        case TT_DOLLAR: return "$";
        case TT_CARET: return "^";
        case TT_AND: return "&";
        case TT_ANDAND: return "&&";
        case TT_OROR: return "||";
        case TT_OR: return "|";
        case TT_NOT: return "!";
        case TT_TILDE: return "~";
        // For a type with no case here, the cast yields the character of that code, which is how
        // the character codes getToken returns for unmatched characters become text again.
        default: return "" + (char)tokenType;
        }
    }

    public String getWhiteSpaceBeforeToken()
    {
        String w = tokenWhiteSpace.toString();
        // Runs longer than 16 chars, such as block comments, skip the pool and come back as a
        // fresh String.
        if ( w.length() <= 16 )
        {
            return internString( w );
        }
        else
        {
            return w;
        }
    }

    public int getLineNumber()
    {
        return lineNumber;
    }

    public int getTokenPosition()
    {
        return tokenPosition;
    }

    public int getTokenLineNumber()
    {
        return tokenLineNumber;
    }

    public int getIdStyle() { return idStyle; }
    public void setIdStyle( int style ) { idStyle = style; }

    public boolean getLexSlashSlashComments() { return slashSlashComments; }
    public void setLexSlashSlashComments( boolean val ) { slashSlashComments = val; }

    public boolean getLexSlashStarComments() { return slashStarComments; }
    public void setLexSlashStarComments( boolean val ) { slashStarComments = val; }

    public boolean getUseBackslashEscapes() { return useBackslashEscapes; }
    public void setUseBackslashEscapes( boolean val ) { useBackslashEscapes = val; }

    public boolean isInternmentEnabled() { return internmentEnabled; }
    public void setInternmentEnabled( boolean enabled ) { internmentEnabled = enabled; }

    public int getToken() throws IOException
    {
        // A pushed-back token is replayed without reading: its type comes from lastTokenType and
        // its buffers were not cleared, so the getters give the same values again. pushBack only
        // sets a flag, so two calls still replay once.
        if ( tokenPushedBack )
        {
            tokenPushedBack = false;
        }
        else
        {
            lastTokenType = getToken( true );
        }

        return lastTokenType;
    }

    /**
     * Returns the rest of the current line without '\r' or '\n' and consumes the newline.
     * lastTokenType becomes -2, so getTokenString returns this line. At end of input, the call
     * that finds nothing left returns "", and every later call returns null.
     */
    public String readCurrentLine() throws IOException
    {
        if ( done )
        {
            return null;
        }

        // Drops whitespace and comments gathered for the previous token; the line begins at the
        // current position, which may be mid-line just after the last token.
        tokenWhiteSpace.setLength( 0 );
        tokenSource.setLength( 0 );
        tokenLineNumber = lineNumber;
        tokenPosition = position;
        lastTokenType = TT_LINE;

        int n;
        for ( n = read(); n != -1; n = read() )
        {
            char c = (char)n;
            // '\n' ends the line and is consumed; '\r' is skipped anywhere in the line, so a\r\n
            // and a\n both give "a".
            if ( c == '\n' )
            {
                lineNumber++;
                break;
            }
            else if ( c == '\r' )
            {
            }
            else
            {
                tokenSource.append( c );
            }
        }
        // Only a call that finds nothing left sets done, so a caller reading on after the last line
        // (MacroProcessor after a trailing backslash) gets "" once before null.
        if ( n == -1 && tokenSource.length() == 0 )
        {
            done = true;
        }

        return tokenSource.toString();
    }

    public void pushBack()
    {
        tokenPushedBack = true;
    }

    private int read() throws IOException
    {
        // position counts every read, including the one that returns -1 at end of input; unread
        // steps it back to match.
        position++;
        return reader.read();
    }

    private void unread( int c ) throws IOException
    {
        position--;
        // -1 is not a character and is never pushed back, but position still drops so the failed
        // read is not counted.
        if ( c != -1 )
        {
            reader.unread( c );
        }
    }
    
    private int endOfFile() throws IOException
    {
        // Setting done makes every later getToken come straight back here and return TT_EOF again,
        // and makes readCurrentLine return null.
        done = true;
        reader.close();
        tokenPosition = position;
        tokenLineNumber = lineNumber;
        return TT_EOF;
    }

    private boolean isIdentifierStart( char c )
    {

        // This test runs only after getToken has ruled out digits, so no style starts an
        // identifier with a digit. In HTML style '.' and '-' start identifiers, so ".5" or "-x"
        // lex as identifiers rather than a float or TT_MINUS; in Java style "$x" is one
        // identifier, not TT_DOLLAR.
        switch( idStyle )
        {
        case HTML_ID_STYLE:
            if (Character.isLetter(c) || c == '_' || c == '-' || c == '.')
            {
                return true;
            } else
            {
                return false;
            }

        case SQL_ID_STYLE:
            if (Character.isLetter(c) || c == '_')
            {
                return true;
            } else
            {
                return false;
            }

        case ALPHANUM_ID_STYLE:
        case ALPHA_ID_STYLE:
            return Character.isLetter(c);

        case JAVA_ID_STYLE:
        default:
            return Character.isJavaIdentifierStart(c);
        }
    }

    private boolean isIdentifierPart( char c )
    {
        // Every style's start set lies inside its part set, so lexIdentifier always keeps the
        // first character. In ALPHA style digits end an identifier: "ab12" gives identifier "ab"
        // then int "12".
        switch( idStyle )
        {
        case HTML_ID_STYLE:
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')
            {
                return true;
            } else
            {
                return false;
            }

        case SQL_ID_STYLE:
            if (Character.isLetterOrDigit(c) || c == '_')
            {
                return true;
            } else
            {
                return false;
            }

        case ALPHA_ID_STYLE:
            return Character.isLetter(c);

        case ALPHANUM_ID_STYLE:
            return Character.isLetterOrDigit(c);

        case JAVA_ID_STYLE:
        default:
            return Character.isJavaIdentifierPart(c);
        }
    }

    private int getToken( boolean clearBuffers ) throws IOException
    {
        char ch;
        int n;

        // done is set by end of input, by an unclosed comment or literal, or by a line comment
        // that runs to the end; the next call then returns TT_EOF without reading.
        if ( done )
        {
            return endOfFile();
        }

        // False only on the recursive call after a comment, since the comment already sits in
        // tokenWhiteSpace and stays there as part of the next token's leading text.
        if ( clearBuffers )
        {
            tokenWhiteSpace.setLength( 0 );
            tokenSource.setLength( 0 );
        }

        if ( ( n = read() ) == -1 )
        {
            return endOfFile();
        }

        ch = (char)n;
        // Control characters count as whitespace, so they are kept in tokenWhiteSpace rather than
        // returned as tokens. Only '\n' bumps lineNumber, so a lone '\r' does not start a new
        // line.
        while ( Character.isWhitespace( ch ) ||
                Character.isISOControl( ch ) )
        {
            tokenWhiteSpace.append( ch );
            if ( ch == '\n' )
            {
                lineNumber++;
            }
            if ( ( n = read() ) == -1 )
            {
                return endOfFile();
            }
            ch = (char)n;
        }

        // position already counts the character just read, so minus one gives its offset: for "
        // x" the reads leave position at 3 and x gets offset 2. Offsets run over the whole input,
        // not per line.
        tokenPosition = position - 1;
        tokenLineNumber = lineNumber;

        // Digits are tested before identifier starts, and identifier starts before the switch, so
        // a style that lets a punctuation character start identifiers takes it away from its
        // operator.
        if ( Character.isDigit( ch ) )
        {
            return lexNumber( ch );
        }

        if ( isIdentifierStart( ch ) )
        {
            return lexIdentifier( ch );
        }

        switch( ch )
        {
        case '.': return lexDOT();
        case '=': return lexEQ();
        case '!': return lexNOT();
        case '<': return lexLT();
        case '>': return lexGT();
        case '+': return TT_PLUS;
        case '-': return TT_MINUS;
        case '*': return TT_TIMES;
        // With both comment options off, '/' is TT_DIVIDE with no lookahead.
        case '/': return ( slashSlashComments || slashStarComments )
                    ? lexSLASH()
                    : TT_DIVIDE;
        case '{': return TT_LBRACE;
        case '}': return TT_RBRACE;
        case '[': return TT_LBRACKET;
        case ']': return TT_RBRACKET;
        case '(': return TT_LPAREN;
        case ')': return TT_RPAREN;
        case ';': return TT_SEMICOLON;
        case ':': return TT_COLON;
        case ',': return TT_COMMA;
        case '@': return TT_AT;
        case '&': return lexAND();
        case '|': return lexOR();
        case '^': return TT_CARET;
        case '~': return TT_TILDE;
        case '?': return TT_QUESTION;
        case '%': return TT_PERCENT;
        case '#': return TT_HASH;
        case '$': return TT_DOLLAR;
        // Both quote kinds share one scanner; the quote character passed in sets the closing
        // character and the token type.
        case '"': return lexQuotedString( ch );
        case '\'': return lexQuotedString( ch );
        default: return ch;
        }
    }

    private int lexDOT() throws IOException
    {
        int c = read();

        // (char)-1 is not a digit, so end of input after '.' gives TT_DOT. ".5" becomes float text
        // ".5", while ".x" gives TT_DOT and leaves x for the next token.
        if ( Character.isDigit( (char)c ) )
        {
            tokenSource.append( '.' );
            return lexFraction( c );
        }
        else
        {
            unread( c );
            return TT_DOT;
        }
    }

    private int lexEQ() throws IOException
    {
        int c = read();

        // Only one character of lookahead, so "===" lexes as TT_EQ then TT_ASSIGN.
        if ( c == '=' )
        {
            return TT_EQ;
        }
        else
        {
            unread( c );
            return TT_ASSIGN;
        }
    }

    private int lexNOT() throws IOException
    {
        int c = read();

        if ( c == '=' )
        {
            return TT_NE;
        }
        else
        {
            unread( c );
            return TT_NOT;
        }
    }

    private int lexLT() throws IOException
    {
        int c = read();

        // "<>" is TT_LTGT; "<<=" becomes TT_SHIFT_LEFT then TT_ASSIGN, since no third character is
        // examined.
        if ( c == '=' )
        {
            return TT_LE;
        }
        else if ( c == '<' )
        {
            return TT_SHIFT_LEFT;
        }
        else if ( c == '>' )
        {
            return TT_LTGT;
        }
        else
        {
            unread( c );
            return TT_LT;
        }
    }

    private int lexGT() throws IOException
    {
        int c = read();

        // ">>>" lexes as TT_SHIFT_RIGHT then TT_GT, and ">>=" as TT_SHIFT_RIGHT then TT_ASSIGN.
        if ( c == '=' )
        {
            return TT_GE;
        }
        else if ( c == '>' )
        {
            return TT_SHIFT_RIGHT;
        }
        else
        {
            unread( c );
            return TT_GT;
        }
    }

    private int lexAND() throws IOException
    {
        int c = read();

        if ( c == '&' )
        {
            return TT_ANDAND;
        }
        else
        {
            unread( c );
            return TT_AND;
        }
    }

    private int lexOR() throws IOException
    {
        int c = read();

        if ( c == '|' )
        {
            return TT_OROR;
        }
        else
        {
            unread( c );
            return TT_OR;
        }
    }

    private int lexSLASH() throws IOException
    {
        int c = read();

        // Line comment: the first loop pass appends the second '/', so tokenWhiteSpace gets "//"
        // plus the text up to and including '\n', which is counted as a line.
        if ( slashSlashComments && c == '/' )
        {
            tokenWhiteSpace.append( '/' );
            while ( c != -1 )
            {
                tokenWhiteSpace.append( (char)c );
                if ( c == '\n' )
                {
                    lineNumber++;
                    break;
                }
                c = read();
            }
            if ( c == -1 )
            {
                done = true;
            }
            // Recursing without clearing leaves the comment in tokenWhiteSpace before the
            // following token; each consecutive comment adds one more nested call.
            return getToken( false );
        }
        else if ( slashStarComments && c == '*' )
        {
            // The opening star is kept apart from the loop, so that it cannot close "/*/".
            tokenWhiteSpace.append( "/*" );
            c = read();
            int prevc = 0;
            while ( c != -1 )
            {
                tokenWhiteSpace.append( (char)c );
                if ( prevc == '*' && c == '/' )
                {
                    break;
                }
                if ( c == '\n' )
                {
                    lineNumber++;
                }
                prevc = c;
                c = read();
            }
            // An unclosed block comment takes the rest of the input into tokenWhiteSpace and ends
            // lexing.
            if ( c == -1 )
            {
                done = true;
            }
            return getToken( false );
        }
        else
        {
            // With only one comment kind on, the other is lexed as operators: with only block
            // comments on, "//" gives two TT_DIVIDE tokens.
            unread( c );
            return TT_DIVIDE;
        }
    }

    private int lexQuotedString( char quoteChar ) throws IOException
    {
        // The quotes are not stored: tokenSource holds only the content with escapes already
        // decoded, so a literal written a\tb with escapes on gives a, a tab character and b.
        int c = read();

        while ( c != -1 && c != quoteChar )
        {
            // Literals may span lines; each raw '\n' is kept in the text and counted.
            if ( c == '\n' )
            {
                lineNumber++;
            }
            else if ( c == '\\' && useBackslashEscapes )
            {
                // The decoded character replaces the backslash pair; a character with no case,
                // such as a quote or backslash, is kept as itself, so an escaped quote does not
                // end the literal. With escapes off a backslash is plain text and cannot escape
                // the quote.
                c = read();
                switch( c )
                {
                // A backslash before a newline keeps the newline in the text; it is counted here
                // because the outer test saw only the backslash.
                case '\n': lineNumber++; break;
                case 'n': c = '\n'; break;
                case 'r': c = '\r'; break;
                case 't': c = '\t'; break;
                case 'b': c = '\b'; break;
                case 'f': c = '\f'; break;
                case 'u': c = readUnicode(); break;
                case '0': case '1': case '2': case '3':
                    c = readOctal( c, quoteChar );
                    break;
                default:
                    break;
                }
            }

            tokenSource.append( (char)c );
            c = read();
        }

        // End of input before the closing quote sets done and still returns the partial literal.
        if ( c == -1 )
        {
            done = true;
        }

        // A single-quoted literal gives TT_CHAR_LITERAL whatever its length, so 'abc' yields text
        // abc.
        if ( quoteChar == '"' )
        {
            return TT_STRING_LITERAL;
        }
        else
        {
            return TT_CHAR_LITERAL;
        }
    }

    private char readUnicode() throws IOException
    {
        int digit1 = Character.digit( (char)read(), 16 );
        int digit2 = Character.digit( (char)read(), 16 );
        int digit3 = Character.digit( (char)read(), 16 );
        int digit4 = Character.digit( (char)read(), 16 );

        if ( digit1 < 0 || digit2 < 0 || digit3 < 0 || digit4 < 0 )
        {
            System.err.println( "invalid unicode escape sequence on line "
                                + lineNumber );
            return '?';
        }

        return (char)( ( digit1 << 12 ) + ( digit2 << 8 ) +
                       ( digit3 << 4 ) + digit4 );
    }

    /**
     * c is the first digit, already read. A following quoteChar or other non-octal char ends the
     * escape early and is pushed back so that it is still read. "\101" gives 1*64+0*8+1 = 65,
     * while '\7' gives 7 and "\0b" gives 0 followed by 'b'.
     */
    private char readOctal( int c, char quoteChar ) throws IOException
    {
        // Only '0' to '3' lead here, so three digits top out at 3*64 + 7*8 + 7 = 255.
        int digit1 = Character.digit( (char)c, 8 );
        int digit2 = Character.digit( (char)( c = read() ), 8 );

        if ( c == quoteChar )
        {
            unread( c );
            return (char)digit1;
        }

        if ( digit2 < 0 )
        {
            System.err.println( "invalid octal digit '" + (char)c
                                + "' on line " + lineNumber );
            unread( c );
            return (char)digit1;
        }
        // The third character gets the same two checks; \12 followed by the closing quote gives
        // 1*8 + 2 = 10.
        int digit3 = Character.digit( (char)( c = read() ), 8 );

        if ( c == quoteChar )
        {
            unread( c );
            return (char)( ( digit1 << 3 ) + digit2 );
        }

        if ( digit3 < 0 )
        {
            System.err.println( "invalid octal digit '" + (char)c
                                + "' on line " + lineNumber );
            unread( c );
            return (char)( ( digit1 << 3 ) + digit2 );
        }

        return (char)( ( digit1 << 6 ) + ( digit2 << 3 ) + digit3 );
    }

    private int lexNumber( int n ) throws IOException
    {
        char c = (char)n;

        // A leading 0 followed by x or X switches to hex; otherwise the 0 is just the first
        // decimal digit, so "012" gives int text "012" with no octal meaning.
        if ( n == '0' )
        {
            tokenSource.append( c );

            n = read();
            c = (char)n;

            if ( c == 'x' || c == 'X' )
            {
                tokenSource.append( c );
                // Hex digits start with the character after x; "0x1F" gives text "0x1F", and "0x"
                // with no digits still gives TT_HEX_LITERAL "0x".
                return lexHexNumber( read() );
            }
        }

        while ( Character.isDigit( c ) )
        {
            tokenSource.append( c );
            n = read();
            c = (char)n;
        }

        // A '.' hands over to lexFraction even without a following digit: "1." is float text "1.",
        // and "1.foo" gives float "1." then identifier foo.
        if ( c == '.' )
        {
            tokenSource.append( c );
            return lexFraction( read() );
        }

        // An exponent makes a float even with no fraction, as in "1e5" or "2E-3"; sign and digits
        // are optional, so "1e" is float text "1e".
        if ( c == 'e' || c == 'E' )
        {
            tokenSource.append( c );
            n = read();
            c = (char)n;
            if ( c == '-' || c == '+' )
            {
                tokenSource.append( c );
                n = read();
                c = (char)n;
            }

            while ( Character.isDigit( c ) )
            {
                tokenSource.append( c );
                n = read();
                c = (char)n;
            }

            // The first character that is not part of the number is pushed back for the next
            // token.
            unread( n );
        }
        else
        {
            unread( n );
            return TT_INT_LITERAL;
        }

        return TT_FLOAT_LITERAL;
    }

    private int lexHexNumber( int n ) throws IOException
    {
        char c = (char)n;
        // Only ASCII hex digits count; the stopping character is pushed back, so "0x1Fg" gives hex
        // "0x1F" and g starts the next token.
        while ( ( c >= '0' && c <= '9' )
                  || ( c >= 'a' && c <= 'f' )
                    || ( c >= 'A' && c <= 'F' ) )
        {
            tokenSource.append( c );
            n = read();
            c = (char)n;
        }

        unread( n );
        return TT_HEX_LITERAL;
    }

    private int lexFraction( int n ) throws IOException
    {
        char c = (char)n;

        // Serves both the part after a '.' in lexNumber and a leading dot from lexDOT; "1.5e-3"
        // collects "1.5e-3" and always yields TT_FLOAT_LITERAL.
        while ( Character.isDigit( c ) )
        {
            tokenSource.append( c );
            n = read();
            c = (char)n;
        }

        if ( c == 'e' || c == 'E' )
        {
            tokenSource.append( c );
            n = read();
            c = (char)n;

            if ( c == '-' || c == '+' )
            {
                tokenSource.append( c );
                n = read();
                c = (char)n;
            }

            while ( Character.isDigit( c ) )
            {
                tokenSource.append( c );
                n = read();
                c = (char)n;
            }
        }
        unread( n );

        return TT_FLOAT_LITERAL;
    }

    private int lexIdentifier( int n ) throws IOException
    {
        char c = (char)n;

        // Stops at the first character that fails the style's part test and pushes it back; text
        // is stored as read, with no case change.
        while ( isIdentifierPart( c ) )
        {
            tokenSource.append( c );
            n = read();
            c = (char)n;
        }
        unread( n );

        return TT_IDENTIFIER;
    }

    private String internString( String s )
    {
        // With interning off every call returns the string as given, so equal texts may be
        // distinct objects.
        if ( !internmentEnabled )
        {
            return s;
        }

        // The pool maps each text to the first String seen with it; entries are never removed, so
        // it grows with the number of distinct texts over the lexer's life.
        String result = (String)stringPool.get( s );
        if ( result == null )
        {
            stringPool.put( s, s );
            result = s;
        }

        return result;
    }

    public static void main( String[] args )
    {
        try
        {
            // The name of the file to open.
            FileReader reader = new FileReader( args[ 0 ] );
            // Java settings: both comment kinds, backslash escapes and Java identifier rules.
            Lexer lexer = new Lexer( reader );
            lexer.setLexSlashSlashComments( true );
            lexer.setLexSlashStarComments( true );
            lexer.setUseBackslashEscapes( true );
        	 lexer.setIdStyle( Lexer.JAVA_ID_STYLE);

            // Each token is logged to stderr as line, offset and text, and echoed to stdout after
            // its leading whitespace and comments, so stdout follows the input layout, except that
            // quoted literals lose their quotes and have escapes decoded.
            for ( ;; )
            {
                int ttype = lexer.getToken();
                System.err.println( lexer.getTokenLineNumber() + "\t"
                                    + lexer.getTokenPosition() + "\t"
                                    + lexer.getTokenString( ttype ) );
                String tokString = lexer.getTokenString( ttype );
                showToken( lexer, tokString );

                // The EOF token is printed before the loop stops, as empty text after any trailing
                // whitespace.
                if ( ttype == TT_EOF )
                {
                    break;
                }
            }
        }
        catch ( Exception e )
        {
            // Any failure, including a missing file argument, exits with status 1.
            e.printStackTrace();
            System.exit( 1 );
        }

        System.exit( 0 );
    }

    static void showToken( Lexer lexer, String tokenString )
    {
        String whiteSpace = lexer.getWhiteSpaceBeforeToken();
        System.out.print( whiteSpace );
        System.out.print( tokenString );
        System.out.flush();
    }

    /**
     * Type of the last token, returned again after pushBack; readCurrentLine sets it to TT_LINE.
     */
    private int lastTokenType;
    private boolean tokenPushedBack;
    private PushbackReader reader;
    /**
     * Text of the current token; for quoted literals only the decoded content.
     */
    private StringBuffer tokenSource;
    /**
     * Whitespace and comments read since the previous token.
     */
    private StringBuffer tokenWhiteSpace;
    /**
     * Zero-based offset of the current token's first character within the whole input.
     */
    private int tokenPosition;
    private int tokenLineNumber;
    /**
     * Count of characters consumed; unread takes one back.
     */
    private int position;
    /**
     * One-based; counts only '\n'.
     */
    private int lineNumber;
    /**
     * Once set, getToken returns TT_EOF and readCurrentLine returns null.
     */
    private boolean done;
    private boolean slashSlashComments;
    private boolean slashStarComments;
    private boolean useBackslashEscapes;
    private int idStyle;
    private boolean internmentEnabled;
    private Hashtable stringPool;
}
