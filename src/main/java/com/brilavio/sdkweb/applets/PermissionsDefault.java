package com.brilavio.sdkweb.applets;

/**
 * Default Permissions implementation.  This class does not assert any permissions.
 */
public class PermissionsDefault
    implements Permissions
{
    public PermissionsDefault()
    {
    }

    /**
     * Does nothing at all, so targetMethodName is never invoked when no browser-specific class
     * loads.
     */
    public void assertPermissions(String        logTitle,
                                  SDKWebApplet  applet,
                                  Object        requestor,
                                  String        targetMethodName)
    {
    }
}
