/*
 * Creates a ClasspathURLConnection for a classpath URL, rejecting paths without a leading slash
 * with an IOException.
 */
package modelobjects.util.protocol.classpath;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
	public URLConnection openConnection(URL url) throws IOException {
		String file = url.getFile();
		if (!file.startsWith("/")) {
			throw new IOException(
				"classpath protocol url path must be an absolute path beginning with a forward slash"
			);
		}
		return new ClasspathURLConnection(url);
	}
}
