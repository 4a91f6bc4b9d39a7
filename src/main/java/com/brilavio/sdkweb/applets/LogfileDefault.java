package com.brilavio.sdkweb.applets;

/**
 * Default Logfile implementation.  This class writes nothing to a file.
 */

public class LogfileDefault
    implements Logfile
{
    public LogfileDefault()
    {
    }

    public void open(String filename)
    {
        //  no file output; logging goes to standard out only
    }

    /**
     * Discards lines; SDKWebApplet.log has already written them to standard out.
     */
    public void println(String line)
    {
    }

    public void close()
    {
    }
}
