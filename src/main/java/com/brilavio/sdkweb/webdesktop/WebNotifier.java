package com.brilavio.sdkweb.webdesktop;

import java.util.StringTokenizer;

/**
 * This class is used to notify the listening context participants of a context change
 * by sending an HTTP request to each of their listener Uris.
 *
 * @see com.brilavio.sdkweb.webdesktop.WebListener
 * @see com.brilavio.sdkweb.webdesktop.WebLocator
 */

public class WebNotifier extends WebDesktop 	
{
	/**
	 * StringTokenizer treats runs of delimiters as one, so "a||b" yields just "a" and "b".
	 */
	private static final String cUrlDelimiter = "|";
    /**
     * Constructor for the WebNotifier object with the default desktop services.
     * 
     * @see com.brilavio.sdkweb.webdesktop.DesktopServicesDefault
     */
     public WebNotifier() {
        super(new DesktopServicesDefault());
    }

    /**
     * Constructor for the WebNotifier object with the specified desktop services.
     *
     * @param services Desktop services object to be used instead of providing a default set.
     * @throws IllegalArgumentException If <CODE>services</CODE> is null
     * 
     * @see com.brilavio.sdkweb.webdesktop.DesktopServicesDefault
     */
    public WebNotifier(DesktopServicesInterface services) throws IllegalArgumentException
    {
        super (services);
        if(null == services)
            throw new IllegalArgumentException ("DesktopServicesInterface is null");
    }

    /**
     * This method is called to make HTTP requests to all the listening interfaces
     * using the given HTTP Uris.
     *
     * @param notificationUrls Uris for all of the listeners, separated by "|".
	 * @param contextCoupon The context coupon passed to each listener.
	 * @param notifyTimeout The number of seconds to wait for notification completion for each
     *                      of the Uri listener(s).
     * @throws IllegalArgumentException If the <CODE>contextCoupon</CODE> isn't numeric,
     *                                  the <CODE>notifyTimeout</CODE> isn't positive
     *                                  or a notification Uri isn't valid
	 */
   public void notifyListeners(String notificationUrls, String contextCoupon, long notifyTimeout) throws IllegalArgumentException
    {
        // Only validates the coupon; the string itself goes to each thread.
        Utils.checkCoupon("context", contextCoupon);

        // The timeout is in seconds and applies to each listener separately.
        if (notifyTimeout <= 0)
            throw new IllegalArgumentException ("Notify timeout must be a positive value: " + notifyTimeout);


        // Each URL is validated just before its thread starts. An invalid URL therefore throws
        // after earlier listeners have already been notified. The method returns without waiting
        // for any notification to finish.
        StringTokenizer stk = new StringTokenizer (notificationUrls, cUrlDelimiter);
        while (stk.hasMoreTokens()) {

            String url = stk.nextToken();

            if ((null == url) || (0 == url.length()))
                throw new IllegalArgumentException ("Null or empty notification Url");
            if (!Utils.isWellformedUrl(url))
                throw new IllegalArgumentException ("Notification Url is not a valid Url: " + url);

            // send an HTTP request to the URL in a thread
            new NotifyUrlThread (url, contextCoupon, notifyTimeout, mServices).start ();
        }
    }
} /* WebNotifier */
