/*
 * Applet that finds the current context manager once and then sends the browser to a refresh URL
 * that carries it. init reads only optional parameters, parses an optional positive timeout and
 * creates a WebLocator, marking the applet initialized only when all of that succeeds. start
 * checks that state and passes "start2" to the permissions object. start2 asks the WebLocator for
 * the manager URL and component details, records lookup failures, and then navigates if a refresh
 * URL was given. stop does no work beyond logging, and destroy clears the initialized flag and
 * closes the log file.
 */
package com.brilavio.sdkweb.applets;

import com.brilavio.sdkweb.webdesktop.CMRegistryException;
import com.brilavio.sdkweb.webdesktop.Utils;
import com.brilavio.sdkweb.webdesktop.WebLocator;

import java.net.URLEncoder;

public class Locator extends SDKWebApplet
{
    private static final String cAppletName = "Locator";
    private static final String APPLET_PARAM_REFRESH_URL = "refreshUrl";
    private static final String APPLET_PARAM_REFRESH_TARGET = "refreshTarget";
    private static final String APPLET_PARAM_DESCRIPTIVE_DATA = "descriptiveData";
    private static final String APPLET_PARAM_CONTEXT_PARTICIPANT_URL = "contextParticipantUrl";
    private static final String APPLET_PARAM_LOCATE_TIMEOUT = "locateTimeout";
    private static final String APPLET_PARAM_DEBUG = "debug";

    private String mRefreshUrl;
    private String mRefreshTarget;
    private String mDescriptiveData;
    private String mContextParticipantUrl;
    /**
     * Stays at cDefaultHttpTimeout (10) unless locateTimeout supplies a positive number.
     */
    private long mLocateTimeout = cDefaultHttpTimeout;
    private WebLocator mWebLocator;

    /**
     * These fields stay empty until a lookup in start2 returns normally. A failed lookup leaves
     * them at their previous values, and the refresh still goes ahead.
     */
    private String mComponentUrl = "";
    private String mComponentParameters = "";
    private String mComponentSite = "";
    private String mContextManagerUrl = "";

    public Locator()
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

            // The debug parameter must be applied before the other reads, because log writes
            // nothing until checkDebugRequested enables debugging.
            mDebug = getParam(APPLET_PARAM_DEBUG, false);
            checkDebugRequested();

            log("--------------- init() ---------------");
            log(getVersion());

            // Every parameter here is read with required false, so a missing one becomes ""
            // instead of failing init. URL values are still decoded and checked when present.
            mRefreshUrl = getUrlParam(APPLET_PARAM_REFRESH_URL, false);
            mRefreshTarget = getParam(APPLET_PARAM_REFRESH_TARGET, false);
            mDescriptiveData = getParam(APPLET_PARAM_DESCRIPTIVE_DATA, false);
            mContextParticipantUrl = getUrlParam(APPLET_PARAM_CONTEXT_PARTICIPANT_URL, false);

            String timeout = getParam(APPLET_PARAM_LOCATE_TIMEOUT, false);
            // An empty value keeps the default. "15" gives 15, "0" throws the positive-value
            // error, and "x" maps the NumberFormatException to the invalid-value error; both go to
            // the outer handler.
            if ( timeout.length() > 0 )
            {
                try
                {
                    mLocateTimeout = Long.parseLong(timeout);
                    if ( mLocateTimeout <= 0 ) {
                        throw new IllegalArgumentException("ERROR - "+APPLET_PARAM_LOCATE_TIMEOUT+" must be a positive value: "+timeout);
                    }
                }
                catch (NumberFormatException exc)
                {
                    throw new IllegalArgumentException("ERROR - "+APPLET_PARAM_LOCATE_TIMEOUT+" - invalid value of: "+timeout);
                }
            }

            // Created last, so the locator exists only when every parameter passed.
            mWebLocator = new WebLocator(this);

            setInitializedState(true);
        }
        catch (IllegalArgumentException exc)
        {
            // getParam's exceptions carry no message, as it has printed the reason already; a bad
            // timeout's message is printed and kept here
            if ( null != exc.getMessage() ) {
                // Stores the timeout message for getException; a message-less exception from a bad
                // URL parameter leaves the stored exception unchanged.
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

            // verifyInitialized logs why nothing happens when init failed.
            if ( !verifyInitialized() ) {
                return;
            }

            // Hands "start2" and this applet to the Permissions implementation chosen by
            // PermissionsFactory; the default one does nothing.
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
        boolean cmrFound = true;

        //
        //  grab the up-to-date context manager url, and the Component info for the desktop
        //    services to pass on the refresh url...
        //
        try
        {
            // One-element arrays act as output parameters that locateContextManager fills
            // alongside its return value.
            String[] componentUrl        = new String[1];
            String[] componentParameters = new String[1];
            String[] componentSite       = new String[1];

            mContextManagerUrl = mWebLocator.locateContextManager(mDescriptiveData,
                                                                  mContextParticipantUrl,
                                                                  mLocateTimeout,
                                                                  componentUrl,
                                                                  componentParameters,
                                                                  componentSite);

            // Copied only when the call returned normally; on an exception the fields keep their
            // earlier values.
            mComponentUrl = componentUrl[0];
            mComponentParameters = componentParameters[0];
            mComponentSite = componentSite[0];
        }
        catch (IllegalArgumentException exc) {
            // Recorded but not fatal; execution continues to the refresh step below.
            setException(exc.toString());
        }
        catch (CMRegistryException exc)
        {
            // A missing reply from the desktop components is also recorded, and the refresh step
            // still runs.
            setException(exc.toString());
            cmrFound = false;
            log("no response from the Vergence Desktop Components");
        }

        //
        //  call the refresh method to bring in the Context Manager
        //
        try
        {
            // getUrlParam returns "" for a missing parameter, so an absent refreshUrl skips
            // navigation entirely.
            if ( mRefreshUrl.length() > 0 )
            {
                log("desktop contextManagerUrl is: "+mContextManagerUrl);

                //  add the current cm url to the refresh url
                String gotoUrl = Utils.addArgToUrl(mRefreshUrl, "contextManagerUrl="+URLEncoder.encode(mContextManagerUrl)+"&");

                refreshUrl(gotoUrl, mRefreshTarget);
            }
        }
        catch (Throwable exc)
        {
            setException(exc.toString());
            exc.printStackTrace();
        }
        // Logged whether or not the lookup or the refresh failed.
        log("start2() exiting");
    }

    public void stop()
    {
        log("stop()");
        // Nothing is running after start2 completes, so stop only logs.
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
        // Clearing the flag makes a later init re-read all parameters.
        setInitializedState(false);
        super.destroy();
    }

    public String[][] getParameterInfo()
    {
        // Rows of name, type and description, the format Applet.getParameterInfo expects.
        String[][] info = {
            {APPLET_PARAM_REFRESH_URL,              "String",  "Url to be refreshed passing componentUrl as arg (optional)"},
            {APPLET_PARAM_REFRESH_TARGET,           "String",  "Browser target frame to display the "+APPLET_PARAM_REFRESH_URL},
            {APPLET_PARAM_CONTEXT_PARTICIPANT_URL,  "String",  "Url of the Context Participant (required)"},
            {APPLET_PARAM_LOCATE_TIMEOUT,           "String",  "Timeout (seconds) for connecting to the Vergence Locator"},
            {APPLET_PARAM_DEBUG,                    "String",  "Enable debug logging to java console (optional)"}
        };
        return info;
    }
}
