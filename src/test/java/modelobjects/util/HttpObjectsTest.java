package modelobjects.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Java objects over HTTP: a SerializedDataServlet subclass in an embedded servlet container on
 * 127.0.0.1, reached through HttpClientSession and its requests.
 */
public class HttpObjectsTest
{
    /**
     * Replies with [method, what it got, how many requests its session has seen, cookie names].
     * The first request of a session also sets a second cookie, "user".
     */
    public static class ObjectServlet extends SerializedDataServlet
    {
        protected Object processRequest(HttpServletRequest request, HttpServletResponse response,
                                        Object postedObject) throws ServletException, IOException
        {
            // The count lives in the HttpSession, so it rises only while the client sends the
            // session cookie back; the first request gets 1 and the extra user cookie.
            HttpSession session = request.getSession();
            Integer count = (Integer) session.getAttribute("count");
            count = (count == null) ? 1 : count + 1;
            session.setAttribute("count", count);
            if (count == 1)
                response.addCookie(new Cookie("user", "ann"));
            List names = new ArrayList();
            // Names of the cookies the request carried; getCookies returns null when there are
            // none, hence the null check.
            Cookie[] cookies = request.getCookies();
            for (int i = 0; cookies != null && i < cookies.length; i++)
                names.add(cookies[i].getName());
            // A deserialized POST body wins; otherwise the q query parameter is echoed. Element 4,
            // the session id, lets a test join this session from a new client.
            Object got = (postedObject != null) ? postedObject : request.getParameter("q");
            return Arrays.asList(request.getMethod(), got, count, names, session.getId());
        }

        /** A form is not a serialized object: its fields (and a multipart form's file) are echoed. */
        protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
        {
            String type = request.getContentType();
            // startsWith lets a charset suffix follow the content type.
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                returnObject(response, Arrays.asList(request.getParameter("item"), request.getParameter("qty")));
                return;
            }
            // Anything neither form nor multipart, including a missing content type, is treated as
            // a serialized object by the superclass.
            if (type == null || !type.startsWith("multipart/form-data")) {
                super.doPost(request, response);
                return;
            }
            // getPart works here because startServer registers the servlet with a multipart
            // config; a missing upload part gives nulls in the reply.
            Part upload = request.getPart("upload");
            returnObject(response, Arrays.asList(request.getParameter("a"), request.getParameter("b"),
                    (upload == null) ? null : upload.getSubmittedFileName(),
                    (upload == null) ? null : new String(upload.getInputStream().readAllBytes(), "UTF-8")));
        }
    }

    static Server server;
    static int port;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Port 0 lets the system choose a free port, read back from the connector after start.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // SESSIONS enables HttpSession support, which processRequest needs for its counter.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ServletHolder holder = context.addServlet(ObjectServlet.class, "/objects");
        holder.getRegistration().setMultipartConfig(
                new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        server.setHandler(context);
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.stop();
    }

    static List reply(HttpGetRequest request) throws Exception
    {
        return (List) Base64Translator.getInstance().decodeAndDeserialize(request.getResponseAsByteArray());
    }

    @Test
    public void getAndPostObjectsInOneSessionKeepingItsCookies() throws Exception
    {
        HttpClientSession session = new HttpClientSession("127.0.0.1", port);
        HttpGetRequest get = session.makeGetRequest("/objects");
        get.addQueryParam("q", "a b&c");
        assertEquals(200, session.executeRequest(get));
        List first = reply(get);
        // The value with a space and an ampersand arrives intact, so it was encoded; the first
        // request carries no cookies.
        assertEquals(Arrays.asList("GET", "a b&c", 1, new ArrayList()), first.subList(0, 4));
        get.release(true);

        HttpPostRequest post = session.makePostRequest("/objects");
        post.setPostData(Base64Translator.getInstance().serializeAndEncode(new int[] {4, 2}));
        assertEquals(200, session.executeRequest(post));
        List second = reply(post);
        assertEquals("POST", second.get(0));
        assertArrayEquals(new int[] {4, 2}, (int[]) second.get(1));
        // both cookies of the first reply came back, and the server kept the same session
        assertEquals(2, second.get(2));
        // Cookie order in a request is not fixed, so the names are sorted before comparing.
        assertEquals(Arrays.asList("JSESSIONID", "user"), sorted((List) second.get(3)));
        assertEquals(first.get(4), second.get(4));
        post.release(true);

        // a new client given the session id joins that session
        HttpClientSession joined = new HttpClientSession("127.0.0.1", port, (String) first.get(4));
        HttpGetRequest again = joined.makeRequest("/objects");
        assertEquals(200, joined.executeRequest(again));
        // The joined session has already seen two requests, so this one is the third.
        assertEquals(3, reply(again).get(2));
    }

    static List sorted(List list)
    {
        List result = new ArrayList(list);
        // A null comparator sorts by natural order; the copy leaves the reply's list as received.
        result.sort(null);
        return result;
    }

    @Test
    public void formPostSendsItsFieldsToTheServlet() throws Exception
    {
        HttpClientSession session = new HttpClientSession("127.0.0.1", port);
        HttpPostRequest post = session.makePostRequest("/objects");
        post.addFormParam("item", "tea cup");
        post.addFormParam("qty", "2");
        assertEquals(200, session.executeRequest(post));
        // Two values back show the form took the URL-encoded path, with the space in tea cup
        // decoded.
        assertEquals(Arrays.asList("tea cup", "2"), reply(post));
    }

    @Test
    public void gzipPostSendsFieldsAndAFileAndReadsTheReply() throws Exception
    {
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        // The content holds CRLF followed by dashes, like a multipart delimiter, so the echo shows
        // whether the file bytes arrive unchanged.
        Files.write(file.toPath(), "file body\r\n--x".getBytes("UTF-8"));
        HttpClientSession session = new HttpClientSession("127.0.0.1", port);
        HttpGzipPostRequest post = new HttpGzipPostRequest(session, "/objects");
        post.addFormParam("a", "one");
        post.addFormParam("b", "two words");
        post.addFormFile("upload", "notes.txt", file);
        assertEquals(200, session.executeRequest(post));
        List expected = Arrays.asList("one", "two words", "notes.txt", "file body\r\n--x");
        assertEquals(expected, reply(post));
        // released, the same request runs again
        post.release(false);
        // release(false) drops the connection but keeps the fields and the file, so a second
        // execute sends the same form.
        assertNull(post.getHttpURLConnection());
        assertEquals(200, session.executeRequest(post));
        assertEquals(expected, reply(post));
        // cleared, it takes new fields, and a form with no file is sent too
        post.release(true);
        post.addFormParam("a", "three");
        assertEquals(200, session.executeRequest(post));
        // Four elements, not two, show that even without a file the gzip request goes out as
        // multipart; b and the upload were cleared by release(true).
        assertEquals(Arrays.asList("three", null, null, null), reply(post));
    }

    @Test
    public void servletReadsPostedJdkValuesAndRefusesOtherClasses() throws Exception
    {
        HttpClientSession session = new HttpClientSession("127.0.0.1", port);
        HttpPostRequest post = session.makePostRequest("/objects");
        HashMap map = new HashMap();
        map.put("price", new BigDecimal("1.50"));
        List sent = new ArrayList(Arrays.asList("tea", 2, map));
        post.setPostData(Base64Translator.getInstance().serializeAndEncode(sent));
        assertEquals(200, session.executeRequest(post));
        // A List holding a String, an Integer and a HashMap with a BigDecimal is deserialized and
        // comes back equal.
        assertEquals(sent, reply(post).get(1));
        post.release(true);
        post.setPostData(Base64Translator.getInstance().serializeAndEncode(new File("notes.txt")));
        // A serialized java.io.File is refused by the servlet, and the client sees status 500.
        assertEquals(500, session.executeRequest(post));
    }

    @Test
    public void requestMisuseAndFailuresAreReported() throws Exception
    {
        HttpClientSession session = new HttpClientSession("127.0.0.1", port);
        HttpPostRequest post = session.makePostRequest("/objects");
        try {
            // Reading a response before the request has run throws IllegalStateException.
            post.getResponseAsString();
            fail("read before execute");
        } catch (IllegalStateException expected) {
        }
        // data that is no serialized object fails in the servlet
        post.setPostData("not an object".getBytes("UTF-8"));
        // Bytes that are no serialized object make the servlet fail with 500, and the request
        // still counts as executed.
        assertEquals(500, session.executeRequest(post));
        try {
            session.executeRequest(post);
            fail("ran again before release");
        } catch (IllegalStateException expected) {
        }

        int closedPort;
        // Binding port 0 and closing the socket at once gives a local port with no listener, so
        // connecting there throws IOException.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        HttpClientSession nobody = new HttpClientSession("127.0.0.1", closedPort);
        try {
            nobody.executeRequest(nobody.makeGetRequest("/objects"));
            fail("nothing listens there");
        } catch (IOException expected) {
        }
    }
}
