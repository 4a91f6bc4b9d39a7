/*
 * Checks that HttpClientResponse splits a form-encoded body on "&" and line ends, decodes %XX
 * escapes and "+", keeps empty values, and reports an exception reply through its exception and
 * exceptionMessage parameters.
 */
package com.brilavio.util.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import org.junit.jupiter.api.Test;

class HttpClientResponseTest
{
    private static HttpClientResponse parse(String body) throws IOException
    {
        return new HttpClientResponse(new ByteArrayInputStream(body.getBytes()));
    }

    @Test
    void decodesNamesAndValuesUpToTheLineEnd() throws IOException
    {
        // StringTokenizer merges adjacent delimiters, so the trailing "&\r\n" yields no token; in
        // "empty=" the '=' is at index 5, so the name is kept with the value "".
        HttpClientResponse res = parse("componentUrl=http%3A%2F%2Fhost%2Fcm&site=Site+A&empty=&\r\n");
        assertEquals("http://host/cm", res.getParameter("componentUrl"));
        assertEquals("Site A", res.getParameter("site"));
        assertEquals("", res.getParameter("empty"));
        assertNull(res.getParameter("absent"));
        assertFalse(res.isException());
    }

    @Test
    void exceptionReplyGivesItsNameAndMessage() throws IOException
    {
        HttpClientResponse res = parse("exception=NotFound&exceptionMessage=no+such+session&");
        assertTrue(res.isException());
        assertEquals("NotFound", res.getExceptionName());
        assertEquals("no such session", res.getExceptionMsg());
    }
}
