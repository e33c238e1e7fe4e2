package modelobjects.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
   A simple wrapper around HttpURLConnection to provide basic support for sessions that
   require cookie management.
*/
public class HttpClientSession
{
   /**
    * Public and mutable. Every attempt reuses the same connection object.
    */
   public static int MAX_RETRY_COUNT = 3;
   public static final String HTTP = "http";
   public static final String HTTPS = "https";

   public HttpClientSession(String host, int port) {
      this(host, port, true);
   }

   /**
    * Sets up a session for the specified host using the HTTP protocol.
    *
    * @param host Name of server for the session.
    * @param port TCP/port number for the request.
    * @param manageCookies Controls whether cookies will be tracked for the session.
    */
   public HttpClientSession(String host, int port, boolean manageCookies) {
      this.host = host;
      this.port = port;
      this.manageCookies = manageCookies;
   }

   /**
    * Sets up a session using HTTPS if that protocol is specified, otherwise HTTP.
    * Cookie management is also specified.
    *
    * @param protocol Determines HTTP or HTTPS for session.
    * @param host Name of server for the session.
    * @param port TCP/port number for the request.
    * @param manageCookies Controls cookie tracking for the session.
    */
   public HttpClientSession(String protocol, String host, int port, boolean manageCookies) {
      this(host, port, manageCookies);
      // Only the exact lowercase "https" changes the protocol; any other value leaves "http".
      if (protocol != null && protocol.equals(HTTPS) ) {
         this.protocol = protocol;
      }
   }

   /**
    Creates a session for a server where a session-ID cookie is required.

    @param host  The host portion of the URL to connect with.
    @param port  The TCP/port number for connecting to host.
    @param sessionId  Obtained from a previous request, defines a server-side session.
   */
   public HttpClientSession(String host, int port, String sessionId) {
      this(HTTP, host, port, sessionId);
   }

   /**
    Sets up a URL using protocol (http or https) specified.

    @param protocol Determines HTTP or HTTPS for session.
    @param host  The host portion of the URL to connect with.
    @param port  The TCP/port number for connecting to host.
    @param sessionId  Obtained from a previous request, defines a server-side session.
   */
   public HttpClientSession(String protocol, String host, int port, String sessionId) {
      this.protocol = protocol;
      this.host = host;
      this.port = port;
      // Cookies are tracked only when a session ID is supplied.
      this.manageCookies = (sessionId != null);

      if (sessionId != null)
         storeCookie("JSESSIONID="+sessionId);
   }

   public HttpClientSession(URL url, String sessionId) {
      // getPort() is -1 when the URL has no explicit port, which the URL constructor treats as the
      // protocol's default port.
      this(url.getProtocol(), url.getHost(), url.getPort(), sessionId);
   }

   public HttpGetRequest makeRequest(String path) { return makeGetRequest(path); }
   public HttpGetRequest makeGetRequest(String path) { return new HttpGetRequest(this, path); }
   public HttpPostRequest makePostRequest(String path) { return new HttpPostRequest(this, path); }

   /**
    The connection stays attached to the request until release() is called on it,
    so the caller can read any response data.
   */
   public int executeRequest(HttpGetRequest request) throws IOException
   {
      // A request holds its connection until release(), so it must be released before it can run
      // again.
      if (request.getHttpURLConnection() != null)
         throw new IllegalStateException("HttpGetRequest not released");

      String requestString = request.getRequestString();
      // encode blank spaces as %20
      requestString = requestString.replaceAll(" ", "%20");
      URL url = new URL(protocol, host, port, requestString);
      HttpURLConnection httpCnxn = (HttpURLConnection)url.openConnection();
      prepareRequest(request, httpCnxn);
      IOException ioException = null;
      // Sends up to MAX_RETRY_COUNT times. The first IOException is kept and rethrown once every
      // attempt has failed.
      for (int i = 0; i < MAX_RETRY_COUNT; i++)
      {
         try
         {
            int responseCode = request.sendRequest(httpCnxn);
            // Cookies are collected only from 200 responses.
            if (responseCode == HttpURLConnection.HTTP_OK && manageCookies)
               collectCookies(httpCnxn);
            return responseCode;
         }
         catch (IOException ioe)
         {
            if (ioException == null)
               ioException = ioe;
         }
         catch (IllegalAccessError iae) {
            break;
         }
      }
      throw ioException;
   }

   public String getProtocol() { return protocol; }
   public String getHost() { return host; }
   public String getPort() { return Integer.toString(port); }

   private void prepareRequest(HttpGetRequest request, HttpURLConnection httpCnxn) throws IOException
   {
      httpCnxn.setRequestProperty("User-Agent",
            "Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");
      httpCnxn.setRequestMethod(request.getRequestMethod());

      if (manageCookies)
      {
         Collection cookies = cookieHash.values();
         // Several cookies go out in one header joined by "; ", for example "a=1; b=2".
         switch (cookies.size())
         {
         case 0:
            break;

         case 1:
            {
               Iterator iter = cookies.iterator();
               String cookie = (String)iter.next();
               httpCnxn.setRequestProperty("cookie", cookie);
               break;
            }

         default:
            {
               StringBuffer buf = new StringBuffer();
               Iterator iter = cookies.iterator();
               for (int i=0; iter.hasNext(); i++)
               {
                  if (i>0) {
                     buf.append("; ");
                  }
                  buf.append((String)iter.next());
               }

               httpCnxn.setRequestProperty("cookie", buf.toString());
               break;
            }
         }
      }
   }

   private void collectCookies(HttpURLConnection httpCnxn)
   {
      String key = null;
      // Header index 0 is the status line with a null key, so scanning starts at 1 and stops at
      // the first null key.
      for (int i=1; (key=httpCnxn.getHeaderFieldKey(i))!=null; i++)
      {
         if (key.equalsIgnoreCase("set-cookie"))
         {
            String cookieValue = httpCnxn.getHeaderField(i);
            storeCookie(cookieValue);
         }
      }
   }

   private void storeCookie(String cookie)
   {
      // For example, "ID=abc; Path=/" is stored under "ID" as "ID=abc". Keying by name means a
      // newer value replaces the older one.
      int eqPos = cookie.indexOf('=');
      String name = cookie.substring(0, eqPos);
      String value = cookie.substring(eqPos+1);

      // strip attributes such as version and path from the cookie value
      int semi = value.indexOf(';');
      if (semi != -1)
         value = value.substring(0, semi);

      cookieHash.put(name, name+"="+value);
   }

   private String protocol = "http";
   private String host;
   private int port;
   private boolean manageCookies;
   private Hashtable cookieHash = new Hashtable();
}
