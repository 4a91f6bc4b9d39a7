/*
 * Checks the webdesktop library where it fails, and where Utils applies its URL and logging rules,
 * with no server except a socket that the test opens itself. It covers the connect timeout of
 * Utils.sendHttpRequest, the IllegalArgumentException checks of WebListener, WebNotifier and
 * WebLocator and of their constructors, the URL helpers in Utils, and the proxy setting and stream
 * dump that Utils logs. Log lines are captured through LogServices.
 */
package com.brilavio.sdkweb.webdesktop;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class LibraryErrorPathsTest
{
    /**
     * Keeps the log lines that the library writes.
     */
    static class LogServices extends DesktopServicesDefault
    {
        /**
         * A Vector keeps the lines in the order they were logged, so indexOf can check that dump
         * lines directly follow their title.
         */
        Vector mLines = new Vector();

        public void log(String msg)
        {
            mLines.addElement(msg);
        }
    }

    @Test
    void sendHttpRequestTimesOutOnASilentServer() throws Exception
    {
        // The socket is bound on an ephemeral loopback port with a backlog of 1 and never accepts,
        // so a request to it gets no reply.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            long start = System.currentTimeMillis();
            // With a 1-second timeout, the message must name the seconds, and the whole call must
            // return in well under 3 seconds.
            HttpRequestException e = assertThrows(HttpRequestException.class, () ->
                Utils.sendHttpRequest("http://127.0.0.1:" + silent.getLocalPort() + "/", new DesktopServicesDefault(), "T", 1));
            assertEquals("Timeout (1 secs) trying to connect", e.getMessage());
            assertTrue(System.currentTimeMillis() - start < 3000);
        } finally {
            silent.close();
        }
    }

    @Test
    void libraryRejectsBadArguments()
    {
        ContextChangeListener ignore = coupon -> { };
        WebListener listener = new WebListener();
        // Each call breaks one argument: "cm" has no protocol, "x" is not a number, the context
        // coupon is empty, the timeout is 0, and the callback is null.
        assertThrows(IllegalArgumentException.class, () -> listener.listen("cm", "1", "2", 5, ignore));
        assertThrows(IllegalArgumentException.class, () -> listener.listen("http://cm/", "x", "2", 5, ignore));
        assertThrows(IllegalArgumentException.class, () -> listener.listen("http://cm/", "1", "", 5, ignore));
        assertThrows(IllegalArgumentException.class, () -> listener.listen("http://cm/", "1", "2", 0, ignore));
        assertThrows(IllegalArgumentException.class, () -> listener.listen("http://cm/", "1", "2", 5, null));

        WebNotifier notifier = new WebNotifier();
        // "2.5" is not a whole coupon, -1 is not a positive timeout, and "l" has no protocol.
        assertThrows(IllegalArgumentException.class, () -> notifier.notifyListeners("http://l/", "2.5", 5));
        assertThrows(IllegalArgumentException.class, () -> notifier.notifyListeners("http://l/", "2", -1));
        assertThrows(IllegalArgumentException.class, () -> notifier.notifyListeners("l", "2", 5));

        WebLocator locator = new WebLocator();
        String[] one = new String[1];
        // "app" is not a well-formed participant URL, the timeout is 0, and the second out array
        // has two elements instead of one; an empty participant is accepted elsewhere in these
        // tests.
        assertThrows(IllegalArgumentException.class, () -> locator.locateContextManager("", "app", 5, one, one, one));
        assertThrows(IllegalArgumentException.class, () -> locator.locateContextManager("", "", 0, one, one, one));
        assertThrows(IllegalArgumentException.class, () -> locator.locateContextManager("", "", 5, one, new String[2], one));

        // Each library class refuses null services.
        assertThrows(IllegalArgumentException.class, () -> new WebListener(null));
        assertThrows(IllegalArgumentException.class, () -> new WebNotifier(null));
        assertThrows(IllegalArgumentException.class, () -> new WebLocator(null));
    }

    @Test
    void utilsUrlRules()
    {
        // addArgToUrl starts a query with "?", joins with "&" when a query exists, doesn't double
        // a trailing "&", treats a null URL as empty, and leaves the URL unchanged for an empty
        // argument.
        assertEquals("http://h/p?a=1", Utils.addArgToUrl("http://h/p", "a=1"));
        assertEquals("http://h/p?b=2&a=1", Utils.addArgToUrl("http://h/p?b=2", "a=1"));
        assertEquals("http://h/p?b=2&a=1", Utils.addArgToUrl("http://h/p?b=2&", "a=1"));
        assertEquals("?a=1", Utils.addArgToUrl(null, "a=1"));
        assertEquals("http://h/p", Utils.addArgToUrl("http://h/p", ""));

        // The slash goes before any query, so "p?a=1" becomes "p/?a=1".
        assertEquals("http://h/p/", Utils.ensureUrlEndsWithSlash("http://h/p"));
        assertEquals("http://h/p/", Utils.ensureUrlEndsWithSlash("http://h/p/"));
        assertEquals("http://h/p/?a=1", Utils.ensureUrlEndsWithSlash("http://h/p?a=1"));

        assertEquals("http://h/", Utils.ensureUrlHasHttpProtocol("h/"));
        assertEquals("HTTP://h/", Utils.ensureUrlHasHttpProtocol("HTTP://h/"));
        assertTrue(Utils.isWellformedUrl("http://h/"));
        assertFalse(Utils.isWellformedUrl("h/"));
    }

    @Test
    void utilsLogTheProxySettingAndAStream()
    {
        LogServices services = new LogServices();
        // The property is cleared first so that the check sees only what setNonProxyHosts writes;
        // it stays set for the rest of the JVM.
        System.setProperty("http.nonProxyHosts", "");
        Utils.setNonProxyHosts(services);
        assertTrue(System.getProperty("http.nonProxyHosts").startsWith("localhost|127.0.0.1"));

        // Each line of the stream must be logged with a ">" prefix, directly after the title line.
        Utils.dumpInputStream("body", new DataInputStream(new ByteArrayInputStream("a=1\nb=2\n".getBytes())), services);
        int title = services.mLines.indexOf("Dump of input stream: body");
        assertEquals(title + 1, services.mLines.indexOf(">a=1"));
        assertEquals(title + 2, services.mLines.indexOf(">b=2"));
    }
}
