package com.brilavio.sdkweb.webdesktop;

/**
 * This class is used by HTTP clients and User applications to set up a listening socket and
 *  receive notification when a user logs onto CCOW aware applications.
 *
 * @see com.brilavio.sdkweb.webdesktop.WebLocator
 * @see com.brilavio.sdkweb.webdesktop.WebNotifier
 */

public class WebListener extends WebDesktop
{
    /**
     * Null until listen() is called, so quit() must not be called before listen().
     */
    private ListenThread mListenThread;

    /**
     * Constructs a WebListener with default desktop services.
     * 
     * @see com.brilavio.sdkweb.webdesktop.DesktopServicesDefault
     */
    public WebListener()
    {
        super(new DesktopServicesDefault());
    }

    /**
     * Constructs a WebListener.
     *
     * @param services Desktop services object to be used instead of providing a default set.
     * @throws IllegalArgumentException If <CODE>services</CODE> is null
     * 
     * @see com.brilavio.sdkweb.webdesktop.DesktopServicesDefault
     */
    public WebListener(DesktopServicesInterface services) throws IllegalArgumentException
    {
        // The call to super must come first, so the null check can only follow it.
        super(services);
        if(null == services)
            throw new IllegalArgumentException("Null DesktopServicesInterface");
    }

    /**
     * This method is called to allow an HTTP client and User application to establish an HTTP listening
     * socket and receive notification of when a user has signed onto a CCOW aware application.
     *
     * @param contextManagerUrl     Specifies the <CODE>http://</CODE> Uri that can be used
     *                              to locate the Context Manager.
     * @param participantCoupon     Specifies the context participant coupon.
     * @param contextCoupon         Specifies the context coupon.
     * @param registerTimeout       Specifies the number of seconds to wait for the Context Manager
     *                              <CODE>RegisterParticipant</CODE> request to complete.
     * @param eventListener         An object implementing the ContextChangeListener interface
     *
     * @throws IllegalArgumentException If the <tt>contextManagerUrl</tt> is invalid
     *                                  If the <tt>participantCoupon</tt> isn't numeric
     *                                  If the <tt>contextCoupon</tt> isn't numeric
     *                                  If the <tt>registerTimeout</tt> isn't positive
     *                                  If the <tt>eventListener</tt> is null
     *
     * @see com.brilavio.sdkweb.webdesktop.ContextChangeListener
     */
    public void listen(String contextManagerUrl, String participantCoupon, String contextCoupon,
                        long registerTimeout, ContextChangeListener eventListener)
			throws IllegalArgumentException
    {
		// All arguments are validated before any thread is started, so an invalid call leaves no
		// thread running.
		if (!Utils.isWellformedUrl(contextManagerUrl))
			throw new IllegalArgumentException ("Context manager Url is not a valid Url: " + contextManagerUrl);

    	// Coupons are only checked to be integers; the original strings are what get passed on.
    	Utils.checkCoupon("participant", participantCoupon);
    	Utils.checkCoupon("context", contextCoupon);

		if (registerTimeout <= 0)
			throw new IllegalArgumentException ("Register timeout must be a positive value: " + registerTimeout);
            
        if (null == eventListener)
            throw new IllegalArgumentException ("ContextChangeListener is null");

        // Each call to listen replaces this field, so the thread of an earlier call is stopped first.
        if (null != mListenThread)
            quit();
        mListenThread = new ListenThread(contextManagerUrl, participantCoupon, contextCoupon,
        							registerTimeout, mServices, eventListener);
        mListenThread.start();

    } /* listen */

    /**
     * Called to clean up by stopping the listen thread and waiting for it to complete
     * before exiting the application.
     * 
     */
    public void quit()
    {
		// Blocks until the listen thread has ended. An interrupt during the wait is logged and
		// quit returns without waiting further.
		mListenThread.quit();
        try {
            mListenThread.join();
        }
        catch (InterruptedException e) {
            mServices.log ("Exception waiting for ListenThread to complete: " + e);
        }
    }
} /* WebListener */
