package com.brilavio.sdkweb.webdesktop;

import com.brilavio.util.exceptions.GeneralFailureException;
import com.brilavio.util.http.HttpClientResponse;
import com.brilavio.util.platform.win32.SessionInfo;

import java.net.MalformedURLException;
import java.net.URLEncoder;

/**
 * Class to perform a locator request for the Context Manager.
 *
 * @see com.brilavio.sdkweb.webdesktop.WebListener
 * @see com.brilavio.sdkweb.webdesktop.WebNotifier
 */
public class WebLocator extends WebDesktop
{
    /**
     * Initializes the locator with the default desktop services.
     * 
     * @see com.brilavio.sdkweb.webdesktop.DesktopServicesDefault
     */
    public WebLocator()
    {
        // Uses the default desktop services.
        super(new DesktopServicesDefault());
    }

    /**
     * Initializes the locator with the desktop services of the client component.
     *
     * @param services Desktop services object to be used instead of providing a default set.
     * @throws IllegalArgumentException If <CODE>services</CODE> is null
     * 
     * @see com.brilavio.sdkweb.webdesktop.DesktopServicesDefault
     */
    public WebLocator(DesktopServicesInterface services) throws IllegalArgumentException
    {
        // The call to super must come first, so the null check can only follow it.
        super(services);
        if(null == services)
            throw new IllegalArgumentException("Null DesktopServicesInterface");
    }

    /**
     * This method is called to allow an HTTP client to locate the Context Manager API Url
     * using the Vergence Locator HTTP Server.
     *
     * @param descriptiveData       A caller-supplied string blob which is saved by the Context Manager
     *                              with the name "Descriptive Data" associated with each session. If an
     *                              empty string is provided then the client session ID is gathered and
     *                              used as the Descriptive Data.
     * @param contextParticipantUrl HTTP Uri that the requesting context participant is listening on.
     *                              If provided then this Uri will be returned when another context
     *                              participant calls the <CODE>ContextManager.GetContextParticipants</CODE>
     *                              method. If you specify an empty string then the 
     *                              <CODE>ContextManager.GetContextParticipants</CODE> method will not
     *                              return an HTTP Uri for the invoking context participant.
     * @param locateTimeout         Specifies the number of seconds to wait for this <CODE>locate</CODE>
     *                              request to complete.
     * @param componentUrl          The [String] output param with the HTTP Uri at which the Context Manager
     *                              can be accessed.
     * @param componentParameters   The [String] output param that must be used to specify an existing API Access
     *                              Session as well as any other parameters necessary to invoke the Context Manager
     *                              API.
     * @param componentSite         The [String] output param that indicates the Vergence Site of the
     *                              Context Manager.
     * @return                      The fully-formed Uri string for accessing the context manager (componentUrl
     *                              appended with componentParameters and "site=" appended with componentSite)
     * @throws IllegalArgumentException If the <tt>contextParticipantUrl</tt> is not a proper Uri or
     *                                  If the <tt>locateTimeout</tt> isn't positive or
     *                                  If an output parameter isn't a String[1]
     * @throws CMRegistryException      If the Vergence Locator web server returns an exception
     *
     * @see com.brilavio.util.http.HttpClientResponse
     * @see com.brilavio.sdkweb.webdesktop.WebListener
     */
    public String locateContextManager(String descriptiveData, String contextParticipantUrl,
                                       long locateTimeout, String[] componentUrl,
                                       String[] componentParameters, String[] componentSite)
        throws IllegalArgumentException, CMRegistryException
    {
        // A null descriptiveData is treated as empty, which triggers the session ID lookup below.
        if (null == descriptiveData)
            descriptiveData = "";
        // An empty participant URL is sent as is and skips the URL check; only non-empty values
        // must be well formed.
        if (null == contextParticipantUrl) {
            contextParticipantUrl = "";
        } else if ((contextParticipantUrl.length() > 0) && !Utils.isWellformedUrl (contextParticipantUrl))
            throw new IllegalArgumentException ("Context participant Url is not a valid Url: " + contextParticipantUrl);
        if (locateTimeout <= 0)
            throw new IllegalArgumentException ("Locate timeout must be a positive value: " + locateTimeout);
        // Each output parameter must be a one-element array, because its value is returned through
        // element 0.
        if ((null == componentUrl) || (1 != componentUrl.length) ||
                (null == componentParameters) || (1 != componentParameters.length) ||
                (null == componentSite) || (1 != componentSite.length))
            throw new IllegalArgumentException ("Invalid String[1] output parameter");

        // The session ID is only gathered when no descriptive data was supplied. If the lookup
        // fails, the error is logged and the data stays empty.
        if (0 == descriptiveData.length()) {
            try {
                // since the descriptive data wasn't provided by the caller then gather the
                // client session ID to be used as the descriptive data
                int sessionId = SessionInfo.getClientSessionId();
                descriptiveData = "citrixSessionId:" + sessionId;
                mServices.log ("running under citrix session ID: " + sessionId);
            } catch (GeneralFailureException e) {
                mServices.log (e.getMessage());
            } catch (Throwable e) {
                mServices.log (e.toString());
            }
        }

        // build HTTP request Url to send to Locator
        String locateRequestUrl =
                "http://127.0.0.1:2116/" +
                "?" +
                "interface=ContextManagementRegistry" + "&" +
                "method=Locate" + "&" +
                "componentName=CCOW.ContextManager" + "&" +
                "version=1.2" + "&" +
                "descriptiveData=" + URLEncoder.encode (descriptiveData) + "&" +
                "contextParticipant=" + URLEncoder.encode (contextParticipantUrl) + "&";
        
        // clear the output parameters
        componentUrl [0] = "";
        // Together with the line above and below, this leaves every output as "" if the request
        // throws.
        componentParameters [0] = "";
        componentSite [0] = "";
        
        // send the HTTP request and get the response
        HttpClientResponse res = null;
        // The locator is always reached at the fixed loopback address and port in the request URL.
        mServices.log ("contacting the Vergence Locator");
        try {
            // A malformed URL becomes IllegalArgumentException; request and response failures
            // become CMRegistryException, carrying the server's exception name when there is one.
            res = Utils.sendHttpRequest (locateRequestUrl, mServices, "LocateWaiter", locateTimeout);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException ("locateRequestUrl is not a valid Url: " + locateRequestUrl);
        } catch (HttpRequestException e) {
            throw new CMRegistryException (e.getMessage());
        } catch (HttpResponseException e) {
            throw new CMRegistryException (e.getName()+ ": " + e.getMessage());
        }
        
        String cmUrlWithParms = "";
        
        // first check for an Exception
        if (res.isException()) {
            // get name and message of exception from HttpServer
            String excMsg = res.getExceptionName() + ": " + res.getExceptionMsg();
            mServices.log ("  exception: " + excMsg);
            throw new CMRegistryException (excMsg);
        }
        
        // query output parameters we want from returned data
        componentUrl [0] = res.getParameter ("componentUrl");
        mServices.log ("  response param: componentUrl = " + componentUrl[0]);
        // A missing parameter becomes ""; a present one is trimmed.
        if (null == componentUrl[0])
            componentUrl[0] = "";
        else
            componentUrl [0] = componentUrl[0].trim();
        
        componentParameters [0] = res.getParameter ("componentParameters");
        mServices.log ("  response param: componentParameters = " + componentParameters[0]);
        if (null == componentParameters[0])
            componentParameters[0] = "";
        else
            componentParameters [0] = componentParameters[0].trim();
        
        componentSite [0] = res.getParameter ("site");
        mServices.log ("  response param: site = " + componentSite[0]);
        // The site output is the plain trimmed name; the Uri below always gets a "site=" argument,
        // URL-encoded, even when the response has no site.
        if (null == componentSite[0])
            componentSite[0] = "";
        else
            componentSite [0] = componentSite[0].trim();
        
        // finally, prepare the built-up Uri with parameters
        cmUrlWithParms = Utils.addArgToUrl (componentUrl[0], componentParameters[0]);
        cmUrlWithParms = Utils.addArgToUrl (cmUrlWithParms, "site=" + URLEncoder.encode (componentSite[0]));

        return cmUrlWithParms;
    } /* locateContextManager */
}
