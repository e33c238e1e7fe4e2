/*
 * Passes text to the wrapped Writer with every '\r' removed, so a\r\nb comes out as a\nb; array
 * and String writes send each character through write(int), where the single filter test is made.
 */
package modelobjects.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writer filter that drops all carriage return characters.
 */
public class NewlineFixerFilterWriter extends FilterWriter
{
	public NewlineFixerFilterWriter( Writer out )
	{
		super( out );
		this.out = out;
	}

	public void write( char[] cbuf, int off, int len ) throws IOException
	{
		for ( int i = 0; i < len; ++i )
		{
			write( cbuf[ i + off ] );
		}
	}

	public void write( String str, int off, int len ) throws IOException
	{
		for ( int i = 0; i < len; ++i )
		{
			write( str.charAt( i + off ) );
		}
	}

	public void write( int c ) throws IOException
	{
		if ( c != '\r' )
		{
			super.write( c );
		}
	}

	Writer out;
}
