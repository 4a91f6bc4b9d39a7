package com.brilavio.util.http;

/**
 * Decodes application/x-www-form-urlencoded strings, the counterpart of java.net.URLEncoder.encode.
 */
public class URLDecoder
{
    public static String decodeString(String s)
    {
        return java.net.URLDecoder.decode(s);
    }
}
