/*
 * Exception for an error response holding a name and detail; getMessage returns only the detail,
 * and a null name reads as "Unknown".
 */
package com.brilavio.sdkweb.webdesktop;

public class HttpResponseException extends Exception {

	private String		m_name;
	private String		m_detail;

	public HttpResponseException(String name, String detail) {
		super(name + ": (" + detail + ")");
		m_name = null == name ? "Unknown" : name;
		m_detail = detail;
	}
	
	public String getName() {
		return m_name;
	}
	
	public String getMessage() {
		return m_detail;
	}
}
