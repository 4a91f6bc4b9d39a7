package com.brilavio.sdkweb.webdesktop;

/**
 * Abstract class defining the default desktop services to be used by the client and
 * specifying an initialization constructor.
 *
 * @see com.brilavio.sdkweb.webdesktop.DesktopServicesDefault
 * @see com.brilavio.sdkweb.webdesktop.WebLocator
 * @see com.brilavio.sdkweb.webdesktop.WebNotifier
 * @see com.brilavio.sdkweb.webdesktop.WebListener
 */
public abstract class WebDesktop
{
    /**
     * Stored exactly as given; the base class does no null check, each subclass constructor does
     * its own.
     */
    protected DesktopServicesInterface mServices = null;

    /**
     * Constructor for the WebDesktop object
     *
     * @param services Desktop services object to be used instead of providing a default set.
     * 
     * @see com.brilavio.sdkweb.webdesktop.DesktopServicesDefault
     */
    public WebDesktop (DesktopServicesInterface services)
    {
        mServices = services;
    }
}
