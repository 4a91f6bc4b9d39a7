package com.brilavio.sdkweb.webdesktop;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Default implementation of DesktopServicesInterface: logging does nothing and no permissions are asserted.
 */
public class DesktopServicesDefault implements DesktopServicesInterface {

	/**
	 * Does nothing
	 */
    public void log(String msg){
    }
    
	/**
	 * Does nothing
	 */
    public void log(String title, String msg){
    }

	/**
	 * Invokes the specified method on the specified object.
	 * 
	 * @param logTitle
	 * 		Title to prefix to log messages
	 * @param obj
	 * 		Object instance on which the method is to be called
	 * @param targetMethodName
	 * 		Name of the method to call
	 */    
    public void assertPermissions(String logTitle, Object obj, String targetMethodName){
        Class           c = null;
        Method  m = null;
        
        try {
            c = obj.getClass();
            Class[] parmTypes = new Class[0];
            m = c.getMethod(targetMethodName, parmTypes);
            Object[] parmValues = new Object[0];
            m.invoke(obj, parmValues);
        }
        catch (Exception e) {
            System.out.println(logTitle + ": DesktopServicesDefault.assertPermissions - error when trying to invoke method: " + targetMethodName);
        	String targetExceptionDetail = "";
           	if (e instanceof InvocationTargetException) {
        		InvocationTargetException ite = (InvocationTargetException)e;
        		Throwable te = ite.getTargetException();
        		targetExceptionDetail = ": " + te.toString();
        	}            
            System.out.println(logTitle + ": " + e.toString() + targetExceptionDetail);
            System.out.println(logTitle + ": target class = " + ((null == c) ? "null" : c.getName()) + "  method = " + ((null == m) ? "null" : m.getName()));
            e.printStackTrace();
        }
    }
}
