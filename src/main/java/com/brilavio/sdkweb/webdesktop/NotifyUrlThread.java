package com.brilavio.sdkweb.webdesktop;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one context-change notification to one listener URL on its own thread. WebNotifier starts
 * one per URL, so a slow or failing listener doesn't hold up the others.
 */
public class NotifyUrlThread extends Thread
{
    private static final String fLogTitle = "NotifyUrlThread";
    
    private String                    logTitle      = fLogTitle;
    private String                    mListenerUrl;
    private String                    mContextCoupon;
    private long                      mNotifyTimeout;
    private DesktopServicesInterface  mServices;

    public NotifyUrlThread (String listenerUrl, String contextCoupon, long notifyTimeout,
                            DesktopServicesInterface services)
    {
        super (fLogTitle);
        mListenerUrl = listenerUrl;
        mContextCoupon = contextCoupon;
        mNotifyTimeout = notifyTimeout;
        mServices = services;
        
        // set thread and log titles for easier log reading
        String port = "??";
        try {
            URL url = new URL(listenerUrl);
            port = String.valueOf(url.getPort());
        } catch (MalformedURLException e) {
            // keep port as "??"
        }
        logTitle += "->" + contextCoupon + "(" + port + ")";
        setName (logTitle);
    } /* NotifyUrlThread */

    /**
     * If asserting permissions fails, the thread only logs and ends without sending anything.
     */
    public void run()
    {
        try {

            mServices.log(logTitle, "run()");

            // the notification itself is done in run2 under the asserted permissions
            mServices.assertPermissions(logTitle, this, "run2");
            
        } catch (Exception e) {
            mServices.log(logTitle, "error trying to assert permissions: " + e.toString());
            e.printStackTrace();
        }
    } /* run */

    /**
     * Public because assertPermissions invokes it by name. Every failure is logged or dropped
     * here; nothing reaches the thread that started this one.
     */
    public void run2()
    {
        String notifyUrl = "unknown";

        // The label lets the inner catch blocks skip the "NOTIFICATION SENT" log while still
        // reaching the exit log below.
        notify:
        try {

            // make sure Url ends with a slash since it's the base url of the
            // Site server
            mListenerUrl = Utils.ensureUrlEndsWithSlash (mListenerUrl);

            // append the context change coupon to the notify Url
            notifyUrl = Utils.addArgToUrl (mListenerUrl, "contextChangeCoupon=" +
                                        URLEncoder.encode (mContextCoupon) + "&");
            mServices.log (logTitle, "notifying: " + notifyUrl);

            // send the HTTP notification and get the response
            try {
                Utils.sendHttpRequest (notifyUrl, mServices, "NotifyWaiter", mNotifyTimeout);
            } catch (MalformedURLException e) {
                // this should never happen since the Url is checked before starting this NotifyUrlThread
                mServices.log ("notifyUrl is not a valid Url: " + notifyUrl);
                break notify;
            } catch (HttpRequestException e) {
                // sendHttpRequest has already logged the cause before throwing, so nothing more is
                // logged here.
                break notify;
            } catch (HttpResponseException e) {
                break notify;
            }
            
            mServices.log (logTitle, "NOTIFICATION SENT to: " + notifyUrl);

        } catch (Exception e) {
            mServices.log (logTitle, "unable to notify: " + notifyUrl + " - " + e.toString());
        }
        mServices.log(logTitle, "run2() exiting");
    } /* run2 */
}
