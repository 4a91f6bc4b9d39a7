package standin;

import com.brilavio.util.http.HttpClientResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Stand-in for the two servers the applets talk to, which can't be had here: the locator that
 * WebLocator asks at http://127.0.0.1:2116/ (ContextManagementRegistry Locate), and the context
 * manager whose URL it hands out, served at /ContextManager on the same port (ListenerRegistrar
 * Register and Unregister). Sessions and listeners are kept in memory; every request is printed,
 * and so are the registered listener URLs, ready for the Notifier's notificationUrls.
 *
 * java -cp 'target/classes:target/lib/*' standin.LocatorServer contextCoupon site
 */
public class LocatorServer
    implements HttpHandler
{
    private static final int cPort = 2116;
    private static final String cContextManagerPath = "/ContextManager";

    private HttpServer mServer;
    private String mContextCoupon;
    private String mSite;
    private Vector mSessions = new Vector();
    private Vector mListenerUrls = new Vector();

    public LocatorServer(String contextCoupon, String site) throws IOException
    {
        mContextCoupon = contextCoupon;
        mSite = site;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), cPort), 10);
        mServer.createContext("/", this);
        mServer.start();
    }

    public static void main(String[] args) throws IOException
    {
        if (2 != args.length) {
            System.err.println("usage: standin.LocatorServer contextCoupon site");
            System.exit(2);
        }
        new LocatorServer(args[0], args[1]);
        System.out.println("locator listening at http://127.0.0.1:" + cPort + "/");
    }

    public void stop()
    {
        mServer.stop(0);
    }

    /**
     * @return the descriptiveData of session 1, 2, ... in the order the Locate requests came.
     */
    public synchronized String getDescriptiveData(int session)
    {
        return ((String[])mSessions.elementAt(session - 1))[0];
    }

    /**
     * @return the registered listener URLs, '|' separated.
     */
    public synchronized String getListenerUrls()
    {
        String urls = "";
        for (int n = 0; n < mListenerUrls.size(); n++) {
            urls += (n > 0 ? "|" : "") + mListenerUrls.elementAt(n);
        }
        return urls;
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        System.out.println("request: " + exchange.getRequestURI());
        String query = exchange.getRequestURI().getRawQuery();
        HttpClientResponse request = new HttpClientResponse(new ByteArrayInputStream((null == query ? "" : query).getBytes()));
        String iface = request.getParameter("interface");
        String method = request.getParameter("method");
        String path = exchange.getRequestURI().getPath();

        String reply;
        if ("/".equals(path) && "ContextManagementRegistry".equals(iface) && "Locate".equals(method)) {
            InetSocketAddress local = exchange.getLocalAddress();
            reply = locate(request, "http://" + local.getAddress().getHostAddress() + ":" + local.getPort() + cContextManagerPath);
        } else if (path.startsWith(cContextManagerPath) && "ListenerRegistrar".equals(iface)) {
            reply = registrar(request, method);
        } else {
            reply = exception("NotImplemented", "no " + iface + "." + method + " at " + path);
        }
        System.out.println("reply: " + reply);

        byte[] body = reply.getBytes();
        exchange.getResponseHeaders().set("Content-type", "application/x-www-form-urlencoded");
        exchange.sendResponseHeaders(200, (body.length > 0) ? body.length : -1);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private synchronized String locate(HttpClientResponse request, String contextManagerUrl)
    {
        String componentName = request.getParameter("componentName");
        if (!"CCOW.ContextManager".equals(componentName)) {
            return exception("UnknownComponent", "no component named " + componentName);
        }
        String[] data = { request.getParameter("descriptiveData"), request.getParameter("contextParticipant") };
        mSessions.addElement(data);
        int session = mSessions.size();
        System.out.println("session " + session + ": descriptiveData=" + data[0] + " contextParticipant=" + data[1]);
        return "componentUrl=" + URLEncoder.encode(contextManagerUrl) +
               "&componentParameters=" + URLEncoder.encode("session=" + session) +
               "&site=" + URLEncoder.encode(mSite) + "&";
    }

    private synchronized String registrar(HttpClientResponse request, String method)
    {
        String url = request.getParameter("url");
        // Only the presence of participantCoupon is checked, never its value, so any coupon can
        // register or unregister a listener; a CCOW context manager instead rejects a coupon it
        // did not issue with an UnknownParticipant exception.
        if ((null == url) || (null == request.getParameter("participantCoupon"))) {
            return exception("InvalidArgument", "url and participantCoupon are required");
        }
        String reply;
        if ("Register".equals(method)) {
            if (!mListenerUrls.contains(url)) {
                mListenerUrls.addElement(url);
            }
            reply = "contextCoupon=" + URLEncoder.encode(mContextCoupon) + "&";
        } else if ("Unregister".equals(method)) {
            mListenerUrls.removeElement(url);
            reply = "";
        } else {
            return exception("NotImplemented", "no ListenerRegistrar." + method);
        }
        System.out.println("listeners: " + getListenerUrls());
        return reply;
    }

    private static String exception(String name, String message)
    {
        return "exception=" + URLEncoder.encode(name) + "&exceptionMessage=" + URLEncoder.encode(message) + "&";
    }
}
