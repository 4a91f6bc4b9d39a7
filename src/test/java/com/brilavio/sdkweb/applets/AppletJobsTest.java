package com.brilavio.sdkweb.applets;

import static com.brilavio.sdkweb.applets.HostedApplet.readLog;
import static com.brilavio.sdkweb.applets.HostedApplet.waitUntil;
import static org.junit.jupiter.api.Assertions.*;

import com.brilavio.sdkweb.webdesktop.ContextChangeListener;
import com.brilavio.sdkweb.webdesktop.WebListener;
import com.brilavio.sdkweb.webdesktop.WebLocator;
import com.brilavio.sdkweb.webdesktop.WebNotifier;
import com.brilavio.util.platform.win32.SessionInfo;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.LocatorServer;

/**
 * The jobs of the applets and the library, run against the locator and context manager stand-in,
 * whose current context coupon is 7.
 */
class AppletJobsTest
{
    private static final String cListener = "com.brilavio.sdkweb.applets.Listener";
    private static LocatorServer mServer;

    @BeforeAll
    static void startServer() throws Exception
    {
        // Register replies with coupon 7, so a listener started with contextCoupon 7 is current,
        // and one started with any other coupon is expected to refresh at once.
        mServer = new LocatorServer("7", "Site A");
    }

    @AfterAll
    static void stopServer()
    {
        mServer.stop();
    }

    private static HostedApplet listener(String participantCoupon, String contextCoupon) throws Exception
    {
        return new HostedApplet(cListener, "contextManagerUrl=http://127.0.0.1:2116/ContextManager?session=1",
                                "participantCoupon=" + participantCoupon, "contextCoupon=" + contextCoupon,
                                "refreshUrl=http://page/" + participantCoupon + ".html", "refreshTarget=_top",
                                "registerTimeout=5");
    }

    @Test
    void listenerRegistersRefreshesOnAnotherCouponAndUnregistersOnStop() throws Exception
    {
        // Context coupon 5 differs from the server's 7, so the test waits for this listener to
        // navigate to its page.
        HostedApplet listener = listener("11", "5");
        listener.waitForOutput("showDocument(http://page/11.html, _top)");
        String url = mServer.getListenerUrls();
        assertTrue(url.startsWith("http://127.0.0.1:"), url);

        String output = listener.close();
        // Closing the listener must unregister its URL, which leaves the server's list empty
        // again.
        assertEquals("", mServer.getListenerUrls());
        assertFalse(output.contains("getException()"), output);
        // No thread with the name ListenThread:11 may survive the close.
        assertFalse(Thread.getAllStackTraces().keySet().toString().contains("ListenThread:11"));
    }

    @Test
    void notifierReachesEveryListenerAndOnlyAnotherCouponRefreshes() throws Exception
    {
        // Both listeners start on coupon 7, so neither refreshes yet; the wait lasts until the
        // server lists both of their URLs, joined by "|".
        HostedApplet first = listener("21", "7");
        HostedApplet second = listener("22", "7");
        waitUntil(() -> mServer.getListenerUrls().split("\\|").length == 2);
        String urls = mServer.getListenerUrls();

        File log = File.createTempFile("notifier", ".log");
        new HostedApplet("com.brilavio.sdkweb.applets.Notifier", "notificationUrls=" + urls, "contextCoupon=7",
                         "notifyTimeout=5", "debug=logfile=" + log.getPath());
        // The first Notifier announces coupon 7, the one the listeners already hold; two
        // NOTIFICATION SENT lines, one for each listener, split the log into three pieces.
        waitUntil(() -> readLog(log).split("NOTIFICATION SENT").length == 3);
        // Coupon 8 is a change, so each listener is expected to navigate once.
        new HostedApplet("com.brilavio.sdkweb.applets.Notifier", "notificationUrls=" + urls,
                         "contextCoupon=8", "notifyTimeout=5");
        first.waitForOutput("showDocument(http://page/21.html, _top)");
        second.waitForOutput("showDocument(http://page/22.html, _top)");
        log.delete();
        // One showDocument for each listener: the coupon-7 notice caused none, and the coupon-8
        // notice caused one; n occurrences give n+1 pieces because text follows the last one.
        assertEquals(1, first.close().split("showDocument").length - 1);
        assertEquals(1, second.close().split("showDocument").length - 1);
    }

    @Test
    void locatorNavigatesWithTheLocatedUrlAndSendsTheSessionId() throws Exception
    {
        HostedApplet locator = new HostedApplet("com.brilavio.sdkweb.applets.Locator", "refreshUrl=http://page/start.html",
                                                "contextParticipantUrl=http://page/app", "locateTimeout=5");
        // The expected target is refreshUrl with contextManagerUrl set to the form-encoded located
        // URL, ending in "&": the server's componentUrl, then ?session=N from componentParameters,
        // then &site=Site+A. The group captures N.
        Matcher m = Pattern.compile("showDocument\\(http://page/start.html\\?contextManagerUrl=" +
                                    "http%3A%2F%2F127.0.0.1%3A2116%2FContextManager%3Fsession%3D(\\d+)%26site%3DSite%2BA&\\)\n")
                           .matcher(locator.close());
        assertTrue(m.matches(), locator.output());
        // Session N indexes the server's Locate records; the Locator was given no descriptiveData,
        // so the record must hold "citrixSessionId:" followed by this process's session id.
        assertEquals("citrixSessionId:" + SessionInfo.getClientSessionId(),
                     mServer.getDescriptiveData(Integer.parseInt(m.group(1))));
    }

    @Test
    void debugLogfileGetsTimeTitleMessageAndVersion() throws Exception
    {
        File log = File.createTempFile("applet", ".log");
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is swapped for a buffer while the applet runs and is restored in finally, so
        // later tests print normally.
        System.setOut(new PrintStream(out, true));
        try {
            new HostedApplet("com.brilavio.sdkweb.applets.Locator", "descriptiveData=desk 1", "locateTimeout=5",
                             "debug=logfile=" + log.getPath()).close();
        } finally {
            System.setOut(stdout);
        }
        String text = readLog(log);
        // Each log line starts with HH:MM:SS and "Locator: "; the first line is the init() banner,
        // the second is the version that getVersion returns, and the log ends with destroy().
        assertTrue(text.matches("(?s)\\d\\d:\\d\\d:\\d\\d Locator: -+ init\\(\\) -+\n" +
                                "\\d\\d:\\d\\d:\\d\\d Locator: 3_3_1_8907\n.*contacting the Vergence Locator.*destroy\\(\\)\n"), text);
        // The log text before start() must also have reached standard output, so debug output goes
        // to both places.
        assertTrue(out.toString().contains(text.substring(0, text.indexOf("start()"))), out.toString());
        log.delete();
    }

    @Test
    void pageFacingCalls() throws Exception
    {
        assertEquals("3_3_1_8907", SDKWebApplet.getVersion());
        assertEquals("contextManagerUrl", new Listener().getParameterInfo()[0][0]);
        assertEquals("refreshUrl", new Locator().getParameterInfo()[0][0]);
        assertEquals("notificationUrls", new Notifier().getParameterInfo()[0][0]);
    }

    @Test
    void libraryWithDefaultServicesLocatesListensAndNotifies() throws Exception
    {
        // One-element arrays act as out parameters, which locateContextManager fills with the
        // component URL, parameters and site.
        String[] componentUrl = new String[1], componentParameters = new String[1], componentSite = new String[1];
        String contextManagerUrl = new WebLocator().locateContextManager("desk 2", "", 5, componentUrl,
                                                                         componentParameters, componentSite);
        // The returned URL must join the component URL, its parameters and the site, with the site
        // form-encoded as "Site+A".
        assertEquals(componentUrl[0] + "?" + componentParameters[0] + "&site=Site+A", contextManagerUrl);

        // A one-element array lets the anonymous callback hand the coupon back to the test thread.
        final String[] changedTo = new String[1];
        WebListener listener = new WebListener();
        listener.listen(contextManagerUrl, "31", "7", 5, new ContextChangeListener() {
            public void contextChange(String contextCoupon)
            {
                changedTo[0] = contextCoupon;
            }
        });
        waitUntil(() -> mServer.getListenerUrls().length() > 0);
        // Coupon 9 differs from the registered coupon 7, so the callback is expected to receive
        // it.
        new WebNotifier().notifyListeners(mServer.getListenerUrls(), "9", 5);
        waitUntil(() -> "9".equals(changedTo[0]));
        listener.quit();
        // quit() must unregister the listener, which leaves the server's list empty.
        assertEquals("", mServer.getListenerUrls());
    }
}
