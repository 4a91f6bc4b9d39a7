package com.brilavio.sdkweb.applets;

/**
 * Logfile wrapper interface for browser-specific log file implementations.
 */

public interface Logfile
{
    /**
     * Called once, with the file name taken from the "logfile" value inside the debug parameter.
     */
    public abstract void open(String filename);

    public abstract void println(String line);

    public abstract void close();
}
