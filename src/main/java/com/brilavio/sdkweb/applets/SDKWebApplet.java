package com.brilavio.sdkweb.applets;

import com.brilavio.sdkweb.webdesktop.DesktopServicesInterface;
import com.brilavio.util.http.HttpClientResponse;
import com.brilavio.util.http.URLDecoder;

import java.applet.Applet;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base for the applets: parameter reading with validation, debug logging, the initialized flag and
 * dispatch through Permissions.
 */
public abstract class SDKWebApplet
    extends Applet
    implements DesktopServicesInterface
{
    protected String mDebug;
    private boolean mDebugEnabled = false;
    private Logfile mLogfile;
    SimpleDateFormat mDtFormat;

    private boolean mInitialized;
    private String mAppletName;

    private Permissions mPermissions;

    private String mException;

    private static final String URL_ENCODED_URL_PREFIX = "http%3A%2F%2F";
    /**
     * Default for each applet's timeout parameter, which the parameter info describes as seconds.
     */
    protected static final long cDefaultHttpTimeout = 10L;

    protected SDKWebApplet() {
        mInitialized = false;
        mException = "";

        mPermissions = PermissionsFactory.getPermissions();

        // The trailing space separates the time from the title, giving lines like "09:15:02
        // Notifier: start()".
        this.mDtFormat = new SimpleDateFormat("HH:mm:ss ");
        mDtFormat.setTimeZone(TimeZone.getDefault());
    }

    protected void setup(String appletName)
    {
        mAppletName = appletName;
    }

    protected String getTitle()
    {
        return mAppletName;
    }


    protected void setInitializedState(boolean value)
    {
        mInitialized = value;
    }

    //  accessor to the initialization state of the applet
    protected boolean isInitialized()
    {
        return mInitialized;
    }

    //  logs the initialization state of the applet, returning that state
    protected boolean verifyInitialized()
    {
        if ( !mInitialized )
        {
            // log to help determine the initialization problem
            log("ERROR - applet initialization failed - review browser log");
        }
        return mInitialized;
    }

    //  get an applet parameter with exception checking and logging
    //  throws IllegalArgumentException when a required param is missing
    protected String getParam(String  paramName,
                              boolean required)
      throws IllegalArgumentException
    {
        // A missing parameter becomes "", so callers never get null, and a required parameter that
        // is empty counts as missing.
        String paramValue = getParameter(paramName);
        if ( null == paramValue ) {
            paramValue = "";
        }
        // Dropped unless debugging is already enabled.
        log("  param "+paramName+" = "+paramValue);

        if ( required && 0 == paramValue.length() )
        {
            log("ERROR - "+paramName+" is a required applet parameter");
            // Carries no message; the reason is logged just above, which is why the init methods
            // don't log it again.
            throw new IllegalArgumentException();
        }
        return paramValue;
    }

    //  if debugging is requested, obtain the debug parameter, and verify if the users want a log file...
    protected void checkDebugRequested()
    {
        // Any non-empty debug value enables logging; a file is opened only if HttpClientResponse
        // finds a non-empty "logfile" parameter in it.
        if ( (null != mDebug) && (mDebug.length() > 0) )
        {
            StringBufferInputStream buf = new StringBufferInputStream(mDebug);
            try {
                HttpClientResponse resp = new HttpClientResponse(buf);
                String logfileName = resp.getParameter("logfile");
                if ( (null != logfileName) && (logfileName.length() > 0) )
                {
                    mLogfile = LogfileFactory.getLogfile();
                    mLogfile.open(logfileName);
                }
            } catch (IOException exc) {
                // no file requested
            }

            //  turn on debugging as requested...
            mDebugEnabled = true;
        }
    }

    //  closes the log file that checkDebugRequested opened; init opens it again
    public void destroy()
    {
        if ( null != mLogfile ) {
            mLogfile.close();
        }
    }

    //  get an applet parameter with exception checking and logging
    //  throws IllegalArgumentException when param is not well formed URL
    protected String getUrlParam(String  paramName,
                                 boolean required)
      throws IllegalArgumentException
    {
        String paramValue = getParam(paramName, required);

        //  decode the value if it arrives URL encoded
        if ( paramValue.length() > 0 )
        {
            if ( paramValue.regionMatches(true, 0, URL_ENCODED_URL_PREFIX, 0, URL_ENCODED_URL_PREFIX.length()) ) {
                paramValue = URLDecoder.decodeString(paramValue);
            }

            // Checked after decoding, so the decoded form is the one that must parse.
            if ( !isWellformedUrl(paramValue) )
            {
                log("ERROR - invalid "+paramName+" URL value: "+paramValue);
                throw new IllegalArgumentException();
            }
        }

        return paramValue;
    }

    /**
     * Convenience method for getting dynamic assertPermissions.
     */
    protected void assertPermissions(String  targetMethodName)
    {
        // The applet name serves as the log title.
        mPermissions.assertPermissions(mAppletName, this, this, targetMethodName);
    }


    /**
     * Records the details of the last exception thrown and logs them
     * under the given title.
     */
    public void setException(String logTitle,
                             String exceptionMessage) {
        mException = exceptionMessage;
        log(logTitle, mException);
    }

    /**
     * Overwrites any earlier message; only the last one is kept.
     */
    public void setException(String exceptionMessage) {
        mException = exceptionMessage;
        log(mException);
    }

    /**
     * Gets the title and details of the last exception thrown.  This data
     * is not cleared when retrieved.
     *
     * @return                         an empty string if no exception
     *                                 was thrown; otherwise returns the
     *                                 exception information.
     */
    public String getException()
    {
        return mException;
    }


    //  refresh the browser instance from within a java thread
    public void refreshUrl(String gotoUrl, String target)
    {
        try
        {
            // give optional logging of url...
            log("REFRESHING TO Url: "+gotoUrl);

            // A malformed URL is recorded through setException and is not thrown.
            URL url = new URL(gotoUrl);

            // With no target, showDocument replaces the applet's own page.
            if ( null != target && 0 != target.length() ) {
                getAppletContext().showDocument(url, target);
            }
            else {
                getAppletContext().showDocument(url);
            }
        }
        catch (MalformedURLException exc)
        {
            setException(exc.toString());
            exc.printStackTrace();
        }
    }

    protected static boolean isWellformedUrl(String url)
    {
        try {
            // Only parses with java.net.URL, which needs a known protocol; nothing is fetched.
            new URL(url);
            return true;
        }
        catch (MalformedURLException exc) {
            return false;
        }
    }

    public static String getVersion()
    {
        try
        {
            // Loaded by name, so any failure becomes a "Version error" string instead of an
            // exception.
            Class c = Class.forName("com.brilavio.Version");
            if ( null != c )
            {
                Method m = c.getMethod("getVersion", null);
                if ( null != m ) {
                    return (String)m.invoke(null, null);
                }
                else {
                    return "Version error: method getVersion() not found";
                }
            }
            else {
                return "Version error: class com.brilavio.Version not found";
            }
        }
        catch (Exception e) {
            return "Version error: " + e;
        }
    }

    public void log(String msg)
    {
        log(getTitle(), msg);
    }

    public void log(String title, String msg)
    {
        if (mDebugEnabled)
        {
            Date now = new Date();
            String line = mDtFormat.format(now)+title+": "+msg;
            // Standard out always gets the line; the log file also gets it only when one was
            // opened.
            System.out.println(line);
            System.out.flush();

            if ( null != mLogfile ) {
                mLogfile.println(line);
            }
        }
    }


    //  asserts permissions on behalf of the given requestor before it calls
    //    the target method of this applet
    public void assertPermissions(String   title,
                                  Object   requestor,
                                  String   targetMethodName)
    {
        mPermissions.assertPermissions(title, this, requestor, targetMethodName);
    }
}
