package com.brilavio.sdkweb.webdesktop;

/**
 * Exception returned from some methods of the ContextManager Participant API indicating errors communicating with the ContextManager registry.
 */
public class CMRegistryException extends Exception {

	/**
	 * @param msg
	 * 		Text description of the reason for the exception.
	 */
	CMRegistryException(String msg) {
		super(msg);
	}
}
