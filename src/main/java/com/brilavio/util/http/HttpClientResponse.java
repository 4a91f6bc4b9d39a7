package com.brilavio.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The parameters of an HTTP reply whose body is an application/x-www-form-urlencoded list,
 * "name=value&amp;name=value&amp;...", as the CCOW web servers send it. An exception reply is
 * "exception=Name&amp;exceptionMessage=text".
 */
public class HttpClientResponse
{
    private Hashtable mParameters = new Hashtable();

    /**
     * Reads the whole body and decodes each name and value; a trailing "&amp;" or line end may follow.
     */
    public HttpClientResponse(InputStream in) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int count;
        while ((count = in.read(buf)) >= 0) {
            body.write(buf, 0, count);
        }

        StringTokenizer stk = new StringTokenizer(body.toString(), "&\r\n");
        while (stk.hasMoreTokens()) {
            String arg = stk.nextToken();
            int equalIndex = arg.indexOf('=');
            if (equalIndex > 0) {
                mParameters.put(URLDecoder.decodeString(arg.substring(0, equalIndex)),
                                URLDecoder.decodeString(arg.substring(equalIndex + 1)));
            }
        }
    }

    /**
     * @return the value of the named parameter, or null when the body has none.
     */
    public String getParameter(String name)
    {
        return (String)mParameters.get(name);
    }

    public boolean isException()
    {
        return null != getExceptionName();
    }

    public String getExceptionName()
    {
        return getParameter("exception");
    }

    public String getExceptionMsg()
    {
        return getParameter("exceptionMessage");
    }
}
