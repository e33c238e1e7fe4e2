/*
 * Builds a GET request path with URL-encoded query parameters, keeps the HttpURLConnection handed
 * to sendRequest, and offers helpers that read or discard the response body. The session's
 * executeRequest calls getRequestString and getRequestMethod, then sendRequest, which stores the
 * connection. The response helpers throw IllegalStateException until that connection exists.
 * release closes the stream and clears the connection, and the session refuses to execute the
 * request again until that is done.
 */
package modelobjects.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpGetRequest
{
   /**
      This is an internal package API, so factory constructor is package level access
   */
   HttpGetRequest(HttpClientSession clientSession, String path) {
      this.clientSession = clientSession;
      this.path = path;
   }

   public String getRequestMethod() { return "GET"; }

   public int sendRequest(HttpURLConnection httpCnxn) throws IOException
   {
      this.httpCnxn = httpCnxn;
      // getResponseCode sends the request and reads the status; an IOException propagates so the
      // session can count it as a failed attempt and retry.
      return httpCnxn.getResponseCode();
   }

   public void addQueryParam(String name, String value)
   {
      if (queryParams == null)
         queryParams = new ArrayList();

      // queryParams is a flat list that alternates names and values, so pair k sits at indexes 2k
      // and 2k+1; getRequestString walks it in steps of two.
      queryParams.add(name);
      queryParams.add(value);
   }

   public String getRequestString()
   {
      if (queryParams == null)
         return path;

      StringBuffer buf = new StringBuffer();
      buf.append(path);
      for (int i = 0, n = queryParams.size(); i < n; i+=2)
      {
         String name = (String)queryParams.get(i);
         String value = (String)queryParams.get(i+1);

         // Example: path "/q" with pairs (a, "x y") and (b, null) gives "/q?a=x+y&b", since
         // URLEncoder turns spaces into '+' and a null value omits the '='.
         buf.append( (i==0) ? "?" : "&" );
         buf.append( URLEncoder.encode(name) );
         if (value != null)
         {
            buf.append("=");
            buf.append( URLEncoder.encode(value) );
         }

      }

      return buf.toString();
   }

   public void release(boolean clearParams)
   {
      if (httpCnxn != null)
      {
         // A failure to close is ignored so that the connection is still dropped below.
         try { httpCnxn.getInputStream().close(); } catch (IOException ex) {}
      }
      httpCnxn = null;
      // Passing false keeps the parameters, so the same request can be executed again after
      // release.
      if (clearParams)
         queryParams = null;
   }

   /**
      @return the current HttpURLConnection object for this request. This is the object
              passed to the most recent call to sendRequest(), and it will be null
              if release() has been called or if sendRequest() has not yet been called.
   */
   public HttpURLConnection getHttpURLConnection() {
      return httpCnxn;
   }


   /*--------------------------------------------------------------------
    * Convenience Methods that Operate on the Response Data
    *------------------------------------------------------------------*/
   public byte[] getResponseAsByteArray() throws IOException
   {
      if (httpCnxn == null)
         throw new IllegalStateException("request not executed yet");

      InputStream dataStream = httpCnxn.getInputStream();
      ByteArrayOutputStream collector = new ByteArrayOutputStream(1024);

		byte[] buffer = new byte[1024];
      int bytesRead = 0;
      while ((bytesRead = dataStream.read(buffer)) != -1)
         collector.write(buffer, 0, bytesRead);

      dataStream.close();
      return collector.toByteArray();
   }

   public String getResponseAsString() throws IOException {
      // Decodes the bytes with the platform default charset.
      return new String( getResponseAsByteArray() );
   }

   public String getResponseAsString(String encoding) throws IOException {
      return new String( getResponseAsByteArray(), encoding );
   }

   public void discardResponseData() throws IOException
   {
      if (httpCnxn == null)
         throw new IllegalStateException("request not executed yet");

      InputStream dataStream = null;
      try
      {
         // Reads the body to the end and throws it away; the finally block closes the stream even
         // when a read fails.
         dataStream = httpCnxn.getInputStream();
         byte[] buffer = new byte[1024];
         int bytesRead = 0;
         while ((bytesRead = dataStream.read(buffer)) != -1);
      }
      catch (IOException ex) {
         throw ex;
      }
      finally {
         if (dataStream != null)
            dataStream.close();
      }
   }

   private HttpClientSession clientSession;
   private String path;
   private ArrayList queryParams; // name-value pairs, with value being 2nd col
   protected HttpURLConnection httpCnxn;
}
