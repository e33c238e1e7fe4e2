package modelobjects.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  A servlet that sends and receives serialized Java objects, using 
 *  HTTP GET or POST to communicate.  The serialized objects are 
 *  base64-coded and sent in MIME content-type <code>text/plain</code>.
 *
 *  <p>Every <code>SerializedDataServlet</code> descendant must override the
 *  {@link #processRequest(HttpServletRequest,Object)} method.  The 
 *  {@link #processRequest(HttpServletRequest,HttpServletResponse,Object)}
 *  method usually does not need to be overridden.</p>
 */
public class SerializedDataServlet extends HttpServlet
{
    /**
     *  Provides access to the response, which
     *  {@link #processRequest(HttpServletRequest request, Object)}
     *  does not.
     */
    protected Object processRequest(HttpServletRequest request, 
                                    HttpServletResponse response,
                                    Object postedObject)
        throws ServletException, IOException
    {
        return processRequest(request, postedObject);
    }


    /**
     *  Process the request.  Subclasses must override this method.
     *
     *  @param request
     *      Represents the request from the client -- from this object,
     *      you can retrieve parameters, cookie data, and so on.
     *
     *  @param postedObject
     *      When the request is coming from an HTTP POST call, 
     *      <code>postedObject</code> will be the deserialized object from
     *      the remote peer; for a GET request, 
     *      <code>postedObject</code> will be null.
     *
     *  @see #processRequest(HttpServletRequest,HttpServletResponse,Object)
     */
    protected Object processRequest(HttpServletRequest request, 
                                    Object postedObject)
        throws ServletException, IOException
    {
        throw new UnsupportedOperationException("Subclasses must override " +
                "this method");
    }



    /**
     *  Overrides the superclass's method to send a serialized object through
     *  the pipe.   The object sent back is the result of
     *  <code>processRequest</code>.
     */
    protected void doGet(HttpServletRequest request, 
                         HttpServletResponse response)
        throws ServletException, IOException
    {
        returnObject(response, 
                     processRequest(request, response, null));
    }


    /**
     *  Overrides the superclass's method to send a serialized object through
     *  the pipe.   The object sent back is the result of
     *  <code>processRequest</code>.
     */
    protected void doPost(HttpServletRequest request, 
                          HttpServletResponse response)
        throws ServletException, IOException
    {
        returnObject(response, 
                     processRequest(request, response, 
                                    getPostedObject(request)));
    }



    /**
     *  Return an object to the poster, unless the response has already
     *  been committed.
     *
     *  @param  obj 
     *      The object to return.  It is serialized, so it must be 
     *      serializable.
     */
    public static void returnObject(HttpServletResponse response, Object obj)
                    throws ServletException, IOException
    {
        if (response.isCommitted())
            return;

        Base64Translator encoder = Base64Translator.getInstance();
        byte[] encodedData = encoder.serializeAndEncode(obj);
        response.setContentType("text/plain");
        response.setContentLength(encodedData.length);
        ServletOutputStream out = response.getOutputStream();
        out.write(encodedData);
        out.close();
    }


    /**
     *  The classes a posted object graph may hold: those of java.lang, java.util and java.math
     *  (strings, boxed numbers, collections, big numbers) and arrays of them or of primitives.
     */
    private static final ObjectInputFilter POSTED_CLASSES =
        ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.math.*;!*");

    /**
     *  Return the deserialized object posted to the servlet.  A graph holding
     *  a class that <code>POSTED_CLASSES</code> does not admit is refused with
     *  an IOException.
     *
     *  @exception  ServletException    
     *      malformed post
     */
    public static Object getPostedObject(HttpServletRequest request)
                    throws ServletException, IOException
    {
        ServletInputStream in = request.getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int n;
    
        while ((n = in.read(buffer, 0, 1024)) != -1)
            baos.write(buffer, 0, n);
    
        try
        {
            Base64Translator decoder = Base64Translator.getInstance();
            ObjectInputStream objIn = new ObjectInputStream(
                new ByteArrayInputStream(decoder.decodeByteArray(baos.toByteArray())));
            objIn.setObjectInputFilter(POSTED_CLASSES);
            return objIn.readObject();
        }
        catch (ClassNotFoundException noSuchClass)
        {
            throw new IOException("Deserialization failure: " + 
                                  noSuchClass);
        }
        catch (IllegalStateException badState)
        {
            throw new ServletException(badState.getMessage());
        }
    }
}
