package com.brilavio.sdkweb.webdesktop;

/**
 * Interface implemented by the service provider of the ContextManager participant API to support implementation-specific logging and
 * applet permissions.
 * <p>
 * For a default, do-nothing implementation of this interface,
 * @see com.brilavio.sdkweb.webdesktop.DesktopServicesDefault
 */
public interface DesktopServicesInterface {

	/**
	 * Writes log data for debugging. 
	 * 
	 * @param msg
	 * 		Message to write to log file.
	 */
    void log(String msg);

	/**
	 * Log data for debugging. 
	 * 
	 * @param logTitle
	 * 		Title prepended to msg parameter
	 * @param msg
	 * 		Message to write to log.
	 */
    void log(String logTitle, String msg);

	/**
	 * Asserts whatever applet permissions are needed by the implementation of this method on the specified object to
	 * allow the specified method to run. 
	 * 
	 * @param logTitle
	 * 		Title prepended to log messages.
	 * @param obj
	 * 		Object instance on which the method is to be called
	 * @param methodName
	 * 		Name of the method on which to apply permissions and then to call
	 */
    void assertPermissions(String logTitle, Object obj, String methodName);
}
