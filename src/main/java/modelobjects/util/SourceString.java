/*
 * Builds a quoted Java literal from a string. The one-argument form uses double quotes. The
 * two-argument form escapes the chosen quote character, backslash and the common control
 * characters. Any other character outside printable ASCII is written as a four-digit backslash-u
 * escape.
 */
package modelobjects.util;

/**
 * Turns a string into a Java literal, with quotes and escapes, as it would be written in source.
 */
public class SourceString
{
    public static String toSource(String s)
    {
        return toSource(s, '"');
    }

    public static String toSource(String s, char quote)
    {
        // Sized for a string needing no escapes: its length plus the two quotes.
        StringBuffer buf = new StringBuffer(s.length() + 2);
        buf.append(quote);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
            case '\n': buf.append("\\n"); break;
            case '\r': buf.append("\\r"); break;
            case '\t': buf.append("\\t"); break;
            case '\b': buf.append("\\b"); break;
            case '\f': buf.append("\\f"); break;
            case '\\': buf.append("\\\\"); break;
            default:
                if (c == quote)
                {
                    buf.append('\\').append(c);
                }
                else if (c < ' ' || c > '~')
                {
                    // toHexString drops leading zeros, so the loop pads to four digits: char 0xe9
                    // gives e9, written as 00e9.
                    String hex = Integer.toHexString(c);
                    buf.append("\\u");
                    for (int pad = hex.length(); pad < 4; pad++)
                    {
                        buf.append('0');
                    }
                    buf.append(hex);
                }
                else
                {
                    buf.append(c);
                }
            }
        }
        buf.append(quote);
        return buf.toString();
    }
}
