package modelobjects.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Random;

/**
 * Conveys and maintains the details of an HTTP POST data (MIME-compliant
 * multipart)
 * 
 * 
 */
public class HttpGzipPostRequest extends HttpPostRequest
{
  private static final String nlc = "\r\n";

  /**
   * The boundary starts with this prefix, and the constructor appends a random suffix so each
   * request gets its own separator.
   */
  private String MIME_SEP = "-------MIME_BOUNDARY_";
  private StringBuffer postBuf;
  private byte[] fileBytes;

  public HttpGzipPostRequest(HttpClientSession clientSession, String path)
  {
    super(clientSession, path);
    Random r = new Random();
    // The suffix is the random long written in base 36, which makes it unlikely that body text
    // contains the boundary. It stays fixed for this object's lifetime.
    MIME_SEP += Long.toString(Math.abs(r.nextLong()), 36);
    postBuf = new StringBuffer();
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
    if (data == null)
    {
      throw new IOException("Invalid/Empty form");
    }
    httpCnxn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
        + MIME_SEP);
    httpCnxn.setRequestProperty("Content-Length", Integer.toString(data.length));
    httpCnxn.setDoOutput(true);
    // Turns off redirect following for this connection only.
    httpCnxn.setInstanceFollowRedirects(false);
    OutputStream outStream = httpCnxn.getOutputStream();
    outStream.write(data);
    outStream.close();
    // Kept so getHttpURLConnection can return it; it stays null until a request has been sent.
    // This method never calls super.sendRequest and reads the response code itself once the body
    // is closed.
    this.httpCnxn = httpCnxn;

    return httpCnxn.getResponseCode();
  }

  public void addFormParam(String name, String value)
  {
    postBuf.append("--" + MIME_SEP + nlc);
    postBuf.append("Content-Disposition: form-data; name=\"" + name + "\""
        + nlc);
    postBuf.append("Content-Transfer-Encoding: 8bit" + nlc);
    postBuf.append("Content-Type: text/plain; UTF-8" + nlc);
    postBuf.append("" + nlc + value + nlc);
  }

  /**
   * The part headers go into postBuf, but the file bytes are held apart and getPostData places
   * them after all of postBuf. Any part added after this call is therefore written ahead of these
   * bytes, and a second call replaces fileBytes.
   */
  public void addFormFile(String name, String filename, File file)
      throws IOException
  {
    postBuf.append("--" + MIME_SEP + nlc);
    postBuf
        .append("Content-Disposition: form-data; name=\"" + name + "\"");
    postBuf.append("; filename=\"" + filename + "\"" + nlc);
    postBuf.append("Content-Type: application/octet-stream\r\n\r\n");

    FileInputStream fis = new FileInputStream(file);
    // The cast requires the file to be at most Integer.MAX_VALUE bytes long.
    fileBytes = new byte[(int) file.length()];
    int offset = 0, numRead = 0;
    // read may return fewer bytes than asked, so loop until the buffer is full or read returns -1
    // at end of file.
    while (((offset < fileBytes.length) && (numRead = fis.read(fileBytes,
        offset, fileBytes.length - offset)) >= 0))
      offset += numRead;
    // Reached only if the file ended before its reported length.
    if (offset < fileBytes.length)
      throw new IOException("Could not finish reading compressed file");
    postBuf.append(new String());
    fis.close();
  }

  public byte[] getPostData()
  {
    byte[] postBytes = null;
    byte[] tempBytes = null;

    // Closing delimiter: CRLF, then "--", the boundary and "--". Without a file part, postBuf
    // already ends with that CRLF.
    byte[] file = (fileBytes != null) ? fileBytes : new byte[0];
    StringBuffer tempBuf = new StringBuffer((fileBytes != null ? nlc : "") + "--" + MIME_SEP + "--");
    String postString = postBuf.toString();
    String tempString = tempBuf.toString();
    try
    {
      postBytes = postString.getBytes("UTF-8");
      tempBytes = tempString.getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee)
    {
      return null;
    }
    // Body layout: postBuf text, then the raw file bytes, then the closing delimiter.
    byte[] allBytes = new byte[postBytes.length + file.length
        + tempBytes.length];
    System.arraycopy(postBytes, 0, allBytes, 0, postBytes.length);
    System.arraycopy(file, 0, allBytes, postBytes.length,
        file.length);
    System.arraycopy(tempBytes, 0, allBytes, postBytes.length
        + file.length, tempBytes.length);
    return allBytes;
  }

  /**
   * Releases the resources used by this Object
   * 
   * @param clearParams
   *          - set to true if the client wishes to clear all previously
   *          specified parameters
   */
  public void release(boolean clearParams)
  {
    if (clearParams)
    {
      postBuf = new StringBuffer();
      fileBytes = null;
    }
    super.release(clearParams);
  }

  @Override
  public HttpURLConnection getHttpURLConnection()
  {
    return httpCnxn;
  }
}
