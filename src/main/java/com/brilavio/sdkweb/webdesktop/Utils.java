package com.brilavio.sdkweb.webdesktop;

import com.brilavio.util.http.HttpClientResponse;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Properties;

/** 
 * A collection of generic web client utility methods.
 *
 */
public class Utils
{
    /**
     * Matched case-insensitively by ensureUrlHasHttpProtocol.
     */
    private static final String urlHttpProtocol = "http://";

    /**
     * Sets the "http.nonProxyHosts" system property so that subsequent HTTP
     * processing to the local machine does not get redirected to a PROXY server.
     */
    public static void setNonProxyHosts(DesktopServicesInterface services)
    {
        /** Add <CODE>localhost</CODE> and <CODE>127.0.0.1</CODE> as well. */
        
        Properties sysProperties = System.getProperties();

        // Defaults to "" so the appends below work when the property is unset. The leading "|"
        // this leaves is stripped further down.
        String nonProxyHosts = sysProperties.getProperty ("http.nonProxyHosts", "");

        services.log ("http.nonProxyHosts currently: " + nonProxyHosts);

        if (-1 == nonProxyHosts.indexOf ("localhost"))
            nonProxyHosts += "|localhost";
        if (-1 == nonProxyHosts.indexOf ("127.0.0.1"))
            nonProxyHosts += "|127.0.0.1";

        // use the actual IP address of this machine
        InetAddress[] hostAddrList = null;
        String hostAddr = "";
        // Any failure here is only logged, and the property still gets the localhost entries.
        try {
            InetAddress addr = InetAddress.getLocalHost();
            if (null == addr) {
                throw new UnknownHostException ("failed call to getLocalHost");
            }
            hostAddr = addr.getHostAddress();
            if (null == hostAddr) {
                throw new UnknownHostException("failed call to getHostAddress");
            }
            // Given an IP literal, getAllByName only checks its form, so this list normally holds
            // just that address.
            hostAddrList = InetAddress.getAllByName (hostAddr);
        } catch (UnknownHostException e) {
            services.log("failed getting host IP address - " + e.toString());
        } catch (Throwable ex) {
            services.log("failed getting host IP Address - " + ex.toString());
        }
        
        if ((null != hostAddrList) && (hostAddrList.length > 0)) {

            // add IP address(es) for this machine if not already contained in the
            // http.nonProxyHosts value to keep this machine from sending
            // things off to the proxy server
            for (int n = 0; n < hostAddrList.length; n++) {
                hostAddr = hostAddrList[n].getHostAddress();
                if (-1 == nonProxyHosts.indexOf(hostAddr)) {
                    nonProxyHosts += "|" + hostAddr;
                }
            }
        }
        
        // strip off a leading bar, if any
        if (nonProxyHosts.startsWith ("|"))
            nonProxyHosts = nonProxyHosts.substring(1);

        // This changes a JVM-wide setting, so it affects every later HTTP connection in the
        // process, not just this package.
        sysProperties.put ("http.nonProxyHosts", nonProxyHosts);
        services.log ("setting http.nonProxyHosts to: " + nonProxyHosts);

        System.setProperties (sysProperties);
    }

    /**
     * Adds an HTTP argument to the end of an HTTP Url.
     *
     * <P>Automatically appends "<CODE>?</CODE>" or "<CODE>&amp;</CODE>" as needed if the Url doesn't already
     * end with either "<CODE>?</CODE>" or "<CODE>&amp;</CODE>".</P>
     *
     * @param url The initial HTTP Url.
     * @param arg The argument to be added (must have "=" already).
     * @return The HTTP Url with the added parameter (may have "?" appended).
     */
    public static String addArgToUrl (String url, String arg)
    {
        // A null url counts as empty, so a null url with arg "a=1" gives "?a=1".
        if (null == url)
            url = "";
        
        if ((null == arg) || (0 == arg.length())) {
            return url;
        }
        
        if (url.endsWith("?") || url.endsWith("&")) {
            url += arg;
        } else {
            // if no '?' found in url then append one
            url += ((-1 == url.indexOf('?')) ? "?" : "&") + arg;
        }
        return url;
    }

    /**
     * Ensures that an HTTP Url ends with a slash.
     *
     * <P>If the Url contains arguments (HTTP Parameters) then the method ensures
     * there is a slash just before the parameter separator (the question mark).</P>
     */
    public static String ensureUrlEndsWithSlash (String url)
    {
        int argPos = url.indexOf ('?');
        if (-1 == argPos) {
            if (!url.endsWith ("/"))
                url += '/';
        } else {
            if ((argPos > 0) && (('/' != url.charAt (argPos - 1))))
                url = url.substring (0, argPos) + '/' + url.substring (argPos);
        }
        return url;
    }

    /**
     * Ensures that an HTTP Url has an HTTP protocol specified.
     */
    public static String ensureUrlHasHttpProtocol (String url)
    {
        if (!url.regionMatches(true, 0, urlHttpProtocol, 0, urlHttpProtocol.length())) {
            // add on "http://" in front
            url = (urlHttpProtocol + url);
        }
        return url;
    }

	/**
	 * Returns a boolean indicating whether the specified String is a URL which can be instantiated
	 * without throwing a Malformed URL exception
	 * 
	 * @param 	url  Specifies the url to test
	 * @return	<code>true</code> if <code>url</code> is well-formed, otherwise <code>false</code>
	 */
	public static boolean isWellformedUrl (String url)
	{
		// This only checks that java.net.URL accepts the string; no connection is made.
		try {
			new URL (url);
			return true;
		}
		catch (MalformedURLException e) {
			return false;
		}
	}
 
    /**
     * Sends an HTTP request, waits for a response, and returns it.
     *
     * @param requestUrl    The desired request HTTP Url.
     * @param services      The desktop services provided by the client component
     *                      using this Util routine. The interface is used for
     *                      things like logging and accessing dialog functions.
     * @param requestThreadName Used to name the request thread that gets spawned.
     * @param requestTimeout The number of seconds to wait for a response.
     *
     * @return The response.
     *
     * @throws MalformedURLException If the <CODE>requestUrl</CODE> is malformed.
     * @throws HttpRequestException If the request fails due to an I/O exception
     *                              or a timeout occurs.
     * @throws HttpResponseException If the HTTP response returned is an Exception.
     *
     * @see com.brilavio.util.http.HttpClientResponse
     */
    public static HttpClientResponse sendHttpRequest (String requestUrl,
                                                            DesktopServicesInterface services,
                                                            String requestThreadName,
                                                            long requestTimeout)
                throws MalformedURLException, HttpRequestException, HttpResponseException
    {
        // The start time is taken before the waiter is created, so the timeout covers the whole
        // request, not just the wait.
        long startTime = System.currentTimeMillis();

        // send the HTTP request
        HttpRequestWaiter reqWaiter = null;
        try {
            reqWaiter = new HttpRequestWaiter (requestUrl, services, requestThreadName);
            // requestTimeout is in seconds; for example, 5 becomes 5000 ms.
            long maxTime = (requestTimeout * 1000);
            long waitTime = maxTime;
            synchronized (reqWaiter) {
                // The loop re-checks completion after every wake-up and shrinks the wait to the
                // time left. It ends when the request completes or the budget is spent.
                while (!reqWaiter.isCompleted() && (waitTime > 0)) {
                    reqWaiter.wait (waitTime);
                    waitTime = maxTime - (System.currentTimeMillis() - startTime);
                }
            }
        } catch (InterruptedException e) {
            // stop waiting when interrupted
        }
        // After an interrupt, execution falls through to the checks below. An unfinished request
        // is then reported as a timeout.
        long endTime = System.currentTimeMillis();
        String elapsedTime = Utils.formatMillisAsSeconds (endTime - startTime, 1);

        // A recorded exception takes priority over a missing stream.
        if (null != reqWaiter.getException()) {
            // generate request exception
            String excMsg = "Unable to connect - " + reqWaiter.getException().toString();
            services.log (requestThreadName, "exception (" + elapsedTime + "): " + excMsg);
            throw new HttpRequestException (excMsg);
        }
        DataInputStream inStreamRdr = reqWaiter.getInputStream();
        // No stream and no exception means the wait ran out before the request completed.
        if (null == inStreamRdr) {
            // generate request exception
            String excMsg = "Timeout (" + requestTimeout + " secs) trying to connect";
            services.log (requestThreadName, "exception (" + elapsedTime + "): " + excMsg);
            throw new HttpRequestException (excMsg);
        }
    
        // read response and populate the HttpClientResponse object
        HttpClientResponse res = null;
        try {
            res = new HttpClientResponse (inStreamRdr);
        } catch (IOException e) {
            // generate request exception
            String excMsg = "Error getting HTTP response input stream: " + e.toString();
            services.log (requestThreadName, "exception (" + elapsedTime + "): " + excMsg);
            throw new HttpRequestException (excMsg);
        }
        // A server-reported exception is turned into HttpResponseException, so a response returned
        // from here never has isException() true.
        if (res.isException()) {
            // get name and message of exception from HttpServer
            String excMsg = res.getExceptionName() + ": " + res.getExceptionMsg();
            services.log (requestThreadName, "  exception: " + excMsg);
            throw new HttpResponseException (res.getExceptionName(),
                                    res.getExceptionMsg());
        }
        return res;
    } /* sendHttpRequest */

    /** Checks to see if a String is a valid integer coupon and returns the integer value.
     * @param couponName The coupon name used in the error message.
     * @param couponValue The candidate string coupon value.
     * @return the integer value.
     * @throws IllegalArgumentException If <CODE>couponValue</CODE> is null, empty or isn't numeric.
     */
    static int checkCoupon (String couponName, String couponValue)
            throws IllegalArgumentException
    {
        // Integer.valueOf rejects surrounding spaces and values outside the int range. For
        // example, "-7" is accepted as -7 and " 7" is rejected.
        if ((null == couponValue) || (0 == couponValue.length()))
            throw new IllegalArgumentException ("Bad " + couponName + " coupon: null or empty");
        int cpn = 0;
        try {
            cpn = Integer.valueOf (couponValue).intValue();
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException ("Bad " + couponName + " coupon: '" + couponValue + "'");
        }
        return cpn;
    }

    /** For debugging purposes outputs an input stream to the Log Panel.
     @param title Used as a unique portion of the log message to make things easier to find.
     @param inStream The input stream to be printed.
     @param services The desktop services provided by the client component
                     using this Util routine. The interface is used for
                     things like logging and accessing dialog functions.
    */
    public static void dumpInputStream (String title, DataInputStream inStream,
                                            DesktopServicesInterface services)
    {
        // This reads the stream to its end, so the caller can't read it again afterwards.
        services.log ("Dump of input stream: " + title);
        String line = "";
        try {
            while (null != line) {
                line = inStream.readLine();
                services.log (">" + line);
            }
        } catch (IOException e) {
            /* ignored*/
        }
    }

    /**
     * Convert a thousandth of a second value (usually obtained using the System time)
     * to seconds.
     */
    static String formatMillisAsSeconds (long millis, int fractionDigits)
    {
        // getInstance uses the default locale, so the decimal and grouping separators follow it.
        // For example, 1234 ms with 1 digit gives "1.2" and 0 gives "0.0".
        NumberFormat fmt = NumberFormat.getInstance();
        fmt.setMinimumIntegerDigits (1);
        fmt.setMaximumFractionDigits (fractionDigits);
        fmt.setMinimumFractionDigits (fractionDigits);

        return fmt.format (millis / 1e3);
    } /* formatMillisAsSeconds */
}
