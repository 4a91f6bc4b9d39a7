/*
 * Contract by which SDKWebApplet.assertPermissions passes a title, the applet, the requestor and a
 * target method name to the implementation that PermissionsFactory selects.
 */
package com.brilavio.sdkweb.applets;

/**
 * Permissions wrapper interface for browser-specific permission handling.
 */
public interface Permissions
{
    public abstract void assertPermissions(String        logTitle,
                                           SDKWebApplet  applet,
                                           Object        requestor,
                                           String        targetMethodName);
}
