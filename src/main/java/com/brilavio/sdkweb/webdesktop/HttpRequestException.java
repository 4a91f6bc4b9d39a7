package com.brilavio.sdkweb.webdesktop;

/**
 * Exception returned from some methods of the ContextManager Participant API indicating errors communicating with the HTTP server.
 */
public class HttpRequestException extends Exception {

	/**
	 * @param msg
	 * 		Text description of the reason for the exception.
	 */
	public HttpRequestException(String msg) {
		super(msg);
	}
}
