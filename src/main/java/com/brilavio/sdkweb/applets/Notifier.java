/*
 * Applet that sends one committed context coupon to a list of listener URLs. init requires the
 * coupon and a "|"-separated URL list, checks that each URL parses, and parses an optional
 * positive timeout. Only when all of that succeeds does it create a WebNotifier and mark the
 * applet initialized. start checks that state and passes "start2" to the permissions object.
 * start2 hands the URL list, coupon and timeout to the WebNotifier and records any failure. stop
 * only logs, and destroy resets the initialized flag.
 */
package com.brilavio.sdkweb.applets;

import com.brilavio.sdkweb.webdesktop.WebNotifier;

import java.util.StringTokenizer;

public class Notifier extends SDKWebApplet
{
    private static final String cAppletName = "Notifier";
    private static final String APPLET_PARAM_NOTIFICATION_URLS = "notificationUrls";
    private static final String APPLET_PARAM_CONTEXT_COUPON = "contextCoupon";
    private static final String APPLET_PARAM_NOTIFY_TIMEOUT = "notifyTimeout";
    private static final String APPLET_PARAM_DEBUG = "debug";
    private static final String cUrlDelimiter = "|";

    private String mNotificationUrls;
    private String mContextCoupon;
    /**
     * Stays at cDefaultHttpTimeout (10) unless notifyTimeout supplies a positive number.
     */
    private long mNotifyTimeout = cDefaultHttpTimeout;
    private WebNotifier mNotifier;

    public Notifier()
    {
    }

    public void init()
    {
        try
        {
            if ( isInitialized() ) {
                return;
            }

            //
            //  the applet is not properly initialized intil after an init()...
            //    but the setup should get done before any throw logging occurs...
            //
            super.setup(cAppletName);

            // Debug is read first, because log writes nothing until checkDebugRequested enables
            // it.
            mDebug = getParam(APPLET_PARAM_DEBUG, false);
            checkDebugRequested();

            log("--------------- init() ---------------");
            log(getVersion());

            // Required: an empty value throws a message-less IllegalArgumentException from
            // getParam. Coupon "c1" then renames the log title to "Notifier->c1".
            mContextCoupon = getParam(APPLET_PARAM_CONTEXT_COUPON, true);

            //  now reset the applet name to include the coupon
            super.setup(cAppletName+"->"+mContextCoupon);

            mNotificationUrls = getParam(APPLET_PARAM_NOTIFICATION_URLS, true);
            StringTokenizer stk = new StringTokenizer(mNotificationUrls, cUrlDelimiter);
            int badUrls = 0;
            while ( stk.hasMoreTokens() ) {
                String url = stk.nextToken();
                // Each piece is only test-parsed as a java.net.URL; unlike getUrlParam, no URL
                // decoding is applied.
                if ( !SDKWebApplet.isWellformedUrl(url) ) {
                    log("ERROR - invalid "+APPLET_PARAM_NOTIFICATION_URLS+" value: "+url);
                    // The loop counts every bad URL instead of stopping at the first, so each one
                    // gets logged.
                    badUrls++;
                }
            }
            if ( badUrls > 0 ) {
                // Returns with the applet uninitialized and without calling setException, so
                // getException reports nothing new.
                return;
            }

            // An empty value keeps the default. "5" gives 5, "-1" throws the positive-value error,
            // and "five" maps the NumberFormatException to the invalid-value error.
            String timeout = getParam(APPLET_PARAM_NOTIFY_TIMEOUT, false);
            if ( timeout.length() > 0 )
            {
                try
                {
                    mNotifyTimeout = Long.parseLong(timeout);
                    if ( mNotifyTimeout <= 0 ) {
                        throw new IllegalArgumentException("ERROR - "+APPLET_PARAM_NOTIFY_TIMEOUT+" must be a positive value: "+timeout);
                    }
                }
                catch (NumberFormatException exc)
                {
                    throw new IllegalArgumentException("ERROR - "+APPLET_PARAM_NOTIFY_TIMEOUT+" - invalid value of: "+timeout);
                }
            }

            // Created only after all checks pass, so start2 finds it non-null whenever the applet
            // is initialized.
            mNotifier = new WebNotifier(this);

            setInitializedState(true);
        }
        catch (IllegalArgumentException exc)
        {
            // getParam's exceptions carry no message, as it has printed the reason already; a bad
            // timeout's message is printed and kept here
            if ( null != exc.getMessage() ) {
                // Stores only timeout errors, since getParam's exceptions carry no message.
                setException(exc.getMessage());
            }
            return;
        }
        catch (Exception exc)
        {
            setException(exc.toString());
            exc.printStackTrace();
        }
    }

    public void start()
    {
        try
        {
            log("start()");

            if ( !verifyInitialized() ) {
                return;
            }

            // Passes "start2" and this applet to the Permissions implementation chosen by
            // PermissionsFactory.
            assertPermissions("start2");
        }
        catch (Exception exc)
        {
            setException(exc.toString());
            exc.printStackTrace();
        }
    }

    public void start2()
    {
        try
        {
            // Passes the whole delimited string, not the tokens checked in init.
            mNotifier.notifyListeners(mNotificationUrls, mContextCoupon, mNotifyTimeout);
        }
        catch (Throwable exc)
        {
            setException(exc.toString());
            exc.printStackTrace();
        }
        log("start2() exiting");
    }

    public void stop()
    {
        log("stop()");

        // No work remains after start2, so stop only logs.
        if ( !verifyInitialized() ) {
            return;
        }
    }

    public void destroy()
    {
        log("destroy()");

        if ( !verifyInitialized() ) {
            super.destroy();
            return;
        }
        // Clearing the flag makes a later init validate the parameters again.
        setInitializedState(false);
        super.destroy();
    }

    public String[][] getParameterInfo()
    {
        // Rows of name, type and description; the URL row shows the delimiter.
        String[][] info = {
            {APPLET_PARAM_NOTIFICATION_URLS, "String",  "List of Urls to be notified ('"+cUrlDelimiter+"' separated)"},
            {APPLET_PARAM_CONTEXT_COUPON,    "String",  "Coupon for the commited context"},
            {APPLET_PARAM_NOTIFY_TIMEOUT,    "String",  "Timeout (seconds) for notifying a listener"},
            {APPLET_PARAM_DEBUG,             "String",  "Enable debug logging to java console (optional)"}
        };
        return info;
    }
}
