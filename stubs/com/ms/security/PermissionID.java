package com.ms.security;

/**
 * Stand-in for the Microsoft browser JVM's com.ms.security.PermissionID, which can't be had here:
 * only the permissions that the applets/ie classes name.
 */
public class PermissionID
{
    public static final PermissionID SYSTEM = new PermissionID();
    public static final PermissionID FILEIO = new PermissionID();
}
