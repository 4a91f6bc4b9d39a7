/*
 * Asserts Internet Explorer's system permission through PolicyEngine and then calls a named public
 * no-argument method on the given object by reflection, so that method runs after the assertion.
 * Failures of either step are printed to standard output and passed to the applet through
 * setException. An assertion failure does not stop the reflective call.
 */
package com.brilavio.sdkweb.applets.ie;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.brilavio.sdkweb.applets.Permissions;
import com.brilavio.sdkweb.applets.SDKWebApplet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility for assertion of IE first person trusted applet permissions. Callers assert
 * the permissions here before the target method, which requires them, is called by reflection.
 * Use of the com.ms.security.PermissionID and com.ms.security.PolicyEngine
 * classes depends on support for these classes in Microsoft Internet Explorer and its Java VM.
*/

public class PermissionsIE implements Permissions {
	
    public void assertPermissions(String logTitle, SDKWebApplet applet, Object obj, String targetMethodName){

        try {
            // If PolicyEngine can't be loaded, forName throws, so that case lands in the catch
            // below rather than in the else branch.
            if (null != Class.forName("com.ms.security.PolicyEngine")) {
                applet.log(logTitle, "asserting MS permissions prior to calling: " + targetMethodName);
                PolicyEngine.assertPermission(PermissionID.SYSTEM);
            }
            else
                System.out.println(logTitle + ": Permissions.assertPermissions error - Class.forName returned null");
        }
        catch (Throwable tt) {
            System.out.println(logTitle + ": Permissions.assertPermissions error - " + tt.toString());
            tt.printStackTrace();
            applet.setException(logTitle, tt.toString());
        }
        
        Class           c = null;
        Method  m = null;
        
        try {
            c = obj.getClass();
            Class[] parmTypes = new Class[0];
            // getMethod with an empty type array finds only a public method taking no arguments,
            // such as "run2" on the thread classes. Otherwise NoSuchMethodException is thrown, and
            // m is logged as null below.
            m = c.getMethod(targetMethodName, parmTypes);
            Object[] parmValues = new Object[0];
            m.invoke(obj, parmValues);
        }
        catch (Exception e) {
            System.out.println(logTitle + ": Permissions.assertPermissions - error when trying to invoke method: " + targetMethodName);
            System.out.println(logTitle + ":   target class = " + ((c == null)?"null":c.getName()) + "  method = " + ((m == null)?"null":m.getName()));
            System.out.println(logTitle + ":   " + e.toString());
            e.printStackTrace();
            // An exception thrown by the target method itself arrives wrapped in
            // InvocationTargetException, so its own message and trace are printed separately from
            // the wrapper's.
            if (e instanceof InvocationTargetException) {
                InvocationTargetException ite = (InvocationTargetException)e;
                Throwable te = ite.getTargetException();
                System.out.println(logTitle + ": target exception is: " + te.toString());
                te.printStackTrace();
            }           
            applet.setException(logTitle, e.toString());
        }
    }
    
}
