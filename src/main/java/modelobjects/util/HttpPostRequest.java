package modelobjects.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 
 * Conveys and maintains the details of an HTTP POST request
 * 
 */
public class HttpPostRequest extends HttpGetRequest
{
  /**
   * This is the cached body. Once it is built from formParams it is reused, so params added after
   * the first getPostData call are not sent until release(true) clears both fields.
   */
  private byte[] postData = null;
  /**
   * Flat list of alternating entries: an even index i holds a name and i + 1 holds its value.
   */
  private ArrayList formParams;

  public HttpPostRequest(HttpClientSession clientSession, String path)
  {
    super(clientSession, path);
  }

  public String getRequestMethod()
  {
    return "POST";
  }

  /**
   * Sends the post request data to the connected HTTPURLConnection and returns
   * the HTTP return status code (for e.g., 200 for OK) returned from the
   * situation
   * 
   * @param httpCnxn
   * @return the HTTP return status cde (for e.g., 200 for OK) returned from the
   *         situation
   */
  public int sendRequest(HttpURLConnection httpCnxn) throws IOException
  {
    byte[] data = getPostData();
    // With no body, Content-Length is 0 and an empty stream is written.
    if (data == null)
      data = new byte[0];

    httpCnxn.setRequestProperty("Content-Length", Integer.toString(data.length));
    // The form content type is chosen whenever form params exist, even if setPostData supplied the
    // body.
    if (formParams != null)
    {
      httpCnxn.setRequestProperty("Content-Type",
          "application/x-www-form-urlencoded");
    }
    else
    {
      httpCnxn.setRequestProperty("Content-Type", "application/octet-stream");
    }

    httpCnxn.setDoOutput(true);
    OutputStream outStream = httpCnxn.getOutputStream();
    outStream.write(data);
    outStream.close();

    // The body is written and the stream closed before the connection is handed to the superclass.
    return super.sendRequest(httpCnxn);
  }

  /**
   * Returns the byte data to send along with this request
   * 
   * @return the byte data to send along with this request
   */
  public byte[] getPostData()
  {
    if ((postData == null) && (formParams != null))
      postData = packageUpFormData();
    return postData;
  }

  /**
   * Sets the byte data to send along with this request
   * 
   * @param postData
   *          data to send along with this request
   */
  public void setPostData(byte[] postData)
  {
    this.postData = postData;
  }

  public void addFormParam(String name, String value)
  {
    if (formParams == null)
      formParams = new ArrayList();
    formParams.add(name);
    formParams.add(value);
  }

  public void release(boolean clearParams)
  {
    if (clearParams)
    {
      postData = null;
      formParams = null;
    }
    super.release(clearParams);
  }

  /**
   * Example: ("a", "x y") and ("b", null) give "a=x+y&b". URLEncoder.encode(String) uses the
   * platform default charset, and its output is ASCII, so the UTF-8 bytes match the text.
   */
  protected byte[] packageUpFormData()
  {
    // URL-encode the name/value pairs into a form body
    StringBuffer buf = new StringBuffer();
    int n = formParams.size();
    for (int i = 0; i < n; i += 2)
    {
      String name = (String) formParams.get(i);
      String value = (String) formParams.get(i + 1);
      if (i > 0)
        buf.append("&");
      buf.append(URLEncoder.encode(name));
      if (value != null)
      {
        buf.append("=");
        buf.append(URLEncoder.encode(value));
      }
    }
    String paramString = buf.toString();
    try
    {
      return paramString.getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee)
    {
      return null;
    }
  }
}
