package com.ms.security;

/**
 * Stand-in for the Microsoft browser JVM's com.ms.security.PolicyEngine, which can't be had here.
 * Outside that JVM no security policy restricts the applet, so asserting a permission grants
 * nothing further and returns.
 */
public class PolicyEngine
{
    public static void assertPermission(PermissionID permission)
    {
    }
}
