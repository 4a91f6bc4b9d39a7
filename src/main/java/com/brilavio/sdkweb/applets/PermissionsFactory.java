package com.brilavio.sdkweb.applets;

/**
 * The PermissionsFactory creates the first browser-specific Permissions
 * implementation that can be loaded, falling back to PermissionsDefault.
 */

public class PermissionsFactory
{
    /**
     * Tried in this order, and the first class that loads and instantiates is used, so the order
     * sets priority.
     */
    private static final String[] permissionsClasses =
    { "com.brilavio.sdkweb.applets.ie.PermissionsIE",
      "com.brilavio.sdkweb.applets.ns.PermissionsNS",
      "com.brilavio.sdkweb.applets.j2.PermissionsJ2" };


    /**
     * Constructor of the PermissionsFactory.  The constructor is made private as
     * only the static factory method is used.
     */
    private PermissionsFactory()
    {
    }

    /**
     * Creates a new Permissions - allowing browser specific implementation.
     */
    public static Permissions getPermissions()
    {
        // Called once for each applet, from the SDKWebApplet constructor.
        for (int n=0; n<permissionsClasses.length; n++)
        {
            try
            {
                Class c = null;
                // A class that is absent is skipped quietly; one that is present but can't be
                // instantiated is printed, and the next class is tried.
                if ( null != (c = Class.forName(permissionsClasses[n])) )
                {
                    // Each class needs an accessible no-argument constructor and must implement
                    // Permissions; a ClassCastException is not caught here.
                    return (Permissions)c.newInstance();
                }
            }
            catch (ClassNotFoundException e) {
                // try the next class
            }
            catch (InstantiationException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        //  no browser specific implementation available
        return new PermissionsDefault();
    }
}
