/*
 * Returns the version string that SDKWebApplet.getVersion loads by reflection.
 */
package com.brilavio;

public class Version
{
    public static String getVersion()
    {
        return "3_3_1_8907";
    }
}
