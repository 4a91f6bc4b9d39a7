package com.brilavio.sdkweb.applets;

/**
 * The LogfileFactory creates the first browser-specific Logfile implementation
 * that can be loaded, falling back to LogfileDefault.
 */

public class LogfileFactory
{
    /**
     * Tried in this order, and the first class that loads and instantiates is used, so the order
     * sets priority.
     */
    private static final String[] logfileClasses =
    { "com.brilavio.sdkweb.applets.ie.LogfileIE",
      "com.brilavio.sdkweb.applets.ns.LogfileNS",
      "com.brilavio.sdkweb.applets.j2.LogfileJ2" };


    /**
     * Constructor of the LogfileFactory.  The constructor is made private as
     * only the static factory method is used.
     */
    private LogfileFactory()
    {
    }

    /**
     * Creates a new Logfile - allowing browser specific implementation.
     */
    public static Logfile getLogfile()
    {
        for (int n=0; n<logfileClasses.length; n++)
        {
            try
            {
                Class c = null;
                // A class that is absent is skipped quietly; one that is present but can't be
                // instantiated is printed, and the next class is tried.
                if ( null != (c = Class.forName(logfileClasses[n])) )
                {
                    // Each class needs an accessible no-argument constructor and must implement
                    // Logfile; a ClassCastException is not caught here.
                    return (Logfile)c.newInstance();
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
        return new LogfileDefault();
    }
}
