/*
 * Applet that registers a page with a context manager and reloads a refresh URL whenever that
 * manager reports a context change. init reads and validates the applet parameters into fields and
 * builds a WebListener plus an inner ChangeListener; only when every step succeeds is the applet
 * marked initialized. start and stop do nothing unless init succeeded; they pass "start2" or
 * "stop2" to the permissions object from PermissionsFactory. start2 starts listening with the
 * stored coupons and timeout, and stop2 quits. destroy clears the initialized flag so a later init
 * reads everything again.
 */
package com.brilavio.sdkweb.applets;

import com.brilavio.sdkweb.webdesktop.ContextChangeListener;
import com.brilavio.sdkweb.webdesktop.WebListener;

public class Listener extends SDKWebApplet
{
    private static final String cAppletName = "Listener";
    private static final String APPLET_PARAM_CONTEXT_MANAGER_URL = "contextManagerUrl";
    private static final String APPLET_PARAM_PARTICIPANT_COUPON = "participantCoupon";
    private static final String APPLET_PARAM_CONTEXT_COUPON = "contextCoupon";
    private static final String APPLET_PARAM_REFRESH_URL = "refreshUrl";
    private static final String APPLET_PARAM_REFRESH_TARGET = "refreshTarget";
    private static final String APPLET_PARAM_REGISTER_TIMEOUT = "registerTimeout";
    private static final String APPLET_PARAM_DEBUG = "debug";

    private String mContextManagerUrl;
    private String mParticipantCoupon;
    private String mContextCoupon;
    private String mRefreshUrl;
    private String mRefreshTarget;
    /**
     * Stays at cDefaultHttpTimeout (10) unless the registerTimeout parameter supplies a positive
     * number.
     */
    private long mRegisterTimeout = cDefaultHttpTimeout;
    private WebListener mListener;
    private ChangeListener mChangeListener;

    public Listener()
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

            // The debug parameter is read and applied first, because log writes nothing until
            // checkDebugRequested enables debugging, so the parameter lines logged later become
            // visible.
            mDebug = getParam(APPLET_PARAM_DEBUG, false);
            checkDebugRequested();

            log("--------------- init() ---------------");
            log(getVersion());

            // Required: an empty or missing coupon makes getParam log the reason and throw an
            // IllegalArgumentException with no message. If it succeeds, coupon "c1" renames the
            // log title to "Listener:c1".
            mParticipantCoupon = getParam(APPLET_PARAM_PARTICIPANT_COUPON, true);

            //  now reset the applet name to include the coupon
            super.setup(cAppletName+":"+mParticipantCoupon);

            // getUrlParam decodes a value starting with "http%3A%2F%2F" and throws if the result
            // does not parse as a java.net.URL.
            mContextManagerUrl = getUrlParam(APPLET_PARAM_CONTEXT_MANAGER_URL, true);
            mContextCoupon = getParam(APPLET_PARAM_CONTEXT_COUPON, true);
            mRefreshUrl = getUrlParam(APPLET_PARAM_REFRESH_URL, true);
            // Optional; an empty target makes refreshUrl call showDocument without a frame name.
            mRefreshTarget = getParam(APPLET_PARAM_REFRESH_TARGET, false);

            String timeout = getParam(APPLET_PARAM_REGISTER_TIMEOUT, false);
            // An empty value keeps the default. "30" gives 30, "0" or "-5" throws the
            // positive-value error, and "abc" turns the NumberFormatException into the
            // invalid-value error. Both errors leave this inner try and reach the outer
            // IllegalArgumentException handler.
            if ( timeout.length() > 0 )
            {
                try
                {
                    mRegisterTimeout = Long.parseLong(timeout);
                    if ( mRegisterTimeout <= 0 ) {
                        throw new IllegalArgumentException("ERROR - "+APPLET_PARAM_REGISTER_TIMEOUT+" must be a positive value: "+timeout);
                    }
                }
                catch (NumberFormatException exc) {
                    throw new IllegalArgumentException("ERROR - "+APPLET_PARAM_REGISTER_TIMEOUT+" - invalid value of: "+timeout);
                }
            }

            // Both helpers are created only after every parameter has passed, so start2 and stop2
            // see them non-null whenever the applet is initialized.
            mChangeListener  = new ChangeListener();
            mListener = new WebListener(this);

            // Reached only if nothing above threw; start and stop rely on this flag.
            setInitializedState(true);
        }
        catch (IllegalArgumentException exc)
        {
            // getParam's exceptions carry no message, as it has printed the reason already; a bad
            // timeout's message is printed and kept here
            if ( null != exc.getMessage() ) {
                // Keeps the message so getException can return it; a missing required parameter
                // leaves the stored exception unchanged.
                setException(exc.getMessage());
            }
            // Leaves the applet uninitialized, so start and stop only log an error.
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

            // verifyInitialized logs the failure when init did not complete.
            if ( !verifyInitialized() ) {
                return;
            }

            // Hands the target method name and this applet to the browser-specific Permissions
            // implementation; PermissionsDefault does nothing with it.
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
            // The ChangeListener is the callback that receives each change notification.
            mListener.listen(mContextManagerUrl, mParticipantCoupon,
                             mContextCoupon,
                             mRegisterTimeout,
                             mChangeListener);
        }
        catch (Exception exc)
        {
            setException(exc.toString());
            exc.printStackTrace();
        }
        // Logged after the catch, so it appears whether or not listen threw.
        log("start2() exiting");
    }

    public void stop()
    {
        try
        {
            log("stop()");

            if ( !verifyInitialized() ) {
                return;
            }

            assertPermissions("stop2");
        }
        catch (Exception exc)
        {
            setException(exc.toString());
            exc.printStackTrace();
        }
    }

    public void stop2()
    {
        try
        {
            // Stops the listener started in start2.
            mListener.quit();
        }
        catch (Exception exc)
        {
            setException(exc.toString());
            exc.printStackTrace();
        }
        log("stop2() exiting");
    }

    public void destroy()
    {
        log("destroy()");

        // If init never succeeded, only the base class runs, which closes any open log file.
        if ( !verifyInitialized() ) {
            super.destroy();
            return;
        }
        // Clearing the flag lets the early return in init be skipped, so a reused applet re-reads
        // its parameters.
        setInitializedState(false);
        super.destroy();
    }

    public String[][] getParameterInfo()
    {
        // Each row gives parameter name, type and description, the format Applet.getParameterInfo
        // expects.
        String[][] info = {
            {APPLET_PARAM_CONTEXT_MANAGER_URL,  "String",  "Context Manager Url"},
            {APPLET_PARAM_PARTICIPANT_COUPON,   "String",  "Application's participant coupon"},
            {APPLET_PARAM_CONTEXT_COUPON,       "String",  "Current context coupon when web page created"},
            {APPLET_PARAM_REFRESH_URL,          "String",  "Url to refresh when notified of a context change"},
            {APPLET_PARAM_REFRESH_TARGET,       "String",  "Browser target frame to display the "+APPLET_PARAM_REFRESH_URL},
            {APPLET_PARAM_REGISTER_TIMEOUT,     "String",  "Timeout (seconds) for registering/unregistering with the Vergence Context Manager"},
            {APPLET_PARAM_DEBUG,                "String",  "Enable debug logging to java console (optional)"}
        };
        return info;
    }

    /**
     * Non-static inner class, so it reads the outer applet's refresh fields at the moment each
     * change arrives.
     */
    class ChangeListener
        implements ContextChangeListener
    {
        public void contextChange(String contextCoupon)
        {
            // The new coupon is ignored; every change reloads the same URL and target.
            refreshUrl(mRefreshUrl, mRefreshTarget);
        }
    }
}
