package com.brilavio.sdkweb.applets;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.Test;

/**
 * Error paths of the applets, with no locator running unless the test starts one.
 */
class AppletErrorPathsTest
{
    private static final String cLocator = "com.brilavio.sdkweb.applets.Locator";

    @Test
    void badParametersLeaveTheAppletUninitializedAndSendNothing() throws Exception
    {
        String cm = "contextManagerUrl=http://127.0.0.1:2116/ContextManager";
        // Each row is an applet class followed by its page parameters: row 0 lacks
        // participantCoupon, row 1 has a refreshUrl with no protocol, rows 2 to 4 carry a
        // negative, zero or non-numeric timeout, and row 5 lists a second notification URL, "b",
        // with no protocol.
        String[][] cases = {
            { "com.brilavio.sdkweb.applets.Listener", cm, "contextCoupon=7", "refreshUrl=http://page/" },
            { "com.brilavio.sdkweb.applets.Listener", cm, "participantCoupon=1", "contextCoupon=7", "refreshUrl=page" },
            { "com.brilavio.sdkweb.applets.Listener", cm, "participantCoupon=1", "contextCoupon=7",
              "refreshUrl=http://page/", "registerTimeout=-1" },
            { cLocator, "refreshUrl=http://page/", "locateTimeout=0" },
            { "com.brilavio.sdkweb.applets.Notifier", "notificationUrls=http://a/", "contextCoupon=7", "notifyTimeout=abc" },
            { "com.brilavio.sdkweb.applets.Notifier", "notificationUrls=http://a/|b", "contextCoupon=7" },
        };
        // a bad timeout is the one error that init reports through getException()
        String[] exceptions = { "", "", "ERROR - registerTimeout must be a positive value: -1",
                                "ERROR - locateTimeout must be a positive value: 0",
                                "ERROR - notifyTimeout - invalid value of: abc", "" };
        // exceptions[n] belongs to cases[n]; an empty entry means no getException() line at all,
        // because AppletHost prints only a non-empty exception.
        for (int n = 0; n < cases.length; n++) {
            File log = File.createTempFile("applet", ".log");
            // The debug parameter is added to every row, so each applet logs to its own temp file;
            // the file is read and then deleted once the host has closed.
            String[] args = new String[cases[n].length + 1];
            System.arraycopy(cases[n], 0, args, 0, cases[n].length);
            args[cases[n].length] = "debug=logfile=" + log.getPath();

            String output = new HostedApplet(args).close();
            String text = HostedApplet.readLog(log);
            log.delete();
            assertEquals((exceptions[n].length() > 0) ? "getException(): " + exceptions[n] + "\n" : "", output, "case " + n);
            // The host calls start() even after init fails, so the log must show start() and the
            // init error but no start2 line.
            assertTrue(text.contains("start()\n") && text.contains("ERROR - applet initialization failed"), text);
            assertFalse(text.contains("start2"), text);
        }
    }

    @Test
    void refusedLocatorStillNavigatesToTheDecodedRefreshUrl() throws Exception
    {
        String output = new HostedApplet(cLocator, "refreshUrl=http%3A%2F%2Fpage%2Fx.html", "locateTimeout=5").close();
        assertEquals("showDocument(http://page/x.html?contextManagerUrl=&)\n" +
                     "getException(): com.brilavio.sdkweb.webdesktop.CMRegistryException: " +
                     "Unable to connect - java.net.ConnectException: Connection refused\n", output);
    }

    @Test
    void locatorExceptionReplyStillNavigates() throws Exception
    {
        HttpServer locator = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 2116), 1);
        locator.createContext("/", exchange -> {
            // The body has the exception shape that HttpClientResponse recognises; "+" decodes to
            // a space, which gives the "no context manager" text that the expected
            // CMRegistryException message carries after the name.
            byte[] body = "exception=NotRunning&exceptionMessage=no+context+manager&".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        });
        locator.start();
        try {
            // With refreshTarget set, the host prints the two-argument showDocument form, with the
            // target after the URL.
            String output = new HostedApplet(cLocator, "refreshUrl=http://page/", "refreshTarget=main").close();
            assertEquals("showDocument(http://page/?contextManagerUrl=&, main)\n" +
                         "getException(): com.brilavio.sdkweb.webdesktop.CMRegistryException: " +
                         "NotRunning: no context manager\n", output);
        } finally {
            // Stopping in finally frees port 2116 even when the assertion fails, so later tests
            // can bind it.
            locator.stop(0);
        }
    }
}
