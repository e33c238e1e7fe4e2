/*
 * Serves classpath URLs read-only by loading the URL path as a resource through this class's class
 * loader. connect does no work, and a missing resource raises FileNotFoundException.
 */
package modelobjects.util.protocol.classpath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;

public class ClasspathURLConnection extends URLConnection {
	public ClasspathURLConnection(URL url) {
		super(url);
		doInput = true;
		doOutput = false;
	}

	public void connect() {
		connected = true;
	}

	public InputStream getInputStream() throws IOException {
		// Handler only passes paths starting with '/', so "/a/b.txt" becomes the relative resource
		// name "a/b.txt".
		String name = url.getFile().substring(1);
		ClassLoader classLoader = getClass().getClassLoader();
		InputStream result = classLoader.getResourceAsStream(name);
		if (result == null) {
			throw new FileNotFoundException("classpath resource: " + url.getFile());
		}
		return result;
	}

	public OutputStream getOutputStream() throws IOException {
		throw new UnknownServiceException("classpath protocol does not support output");
	}
}
