/*
 * Writes log lines to a local file for an applet running under Internet Explorer's Java VM,
 * asserting the file I/O permission before the file is opened and before each write. open stores
 * the name and creates a buffered writer; println does nothing until open succeeds and again after
 * close, which drops the writer.
 */
package com.brilavio.sdkweb.applets.ie;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.brilavio.sdkweb.applets.Logfile;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Utility Logfile for IE first person trusted applets.
 * <P>
 * Use of the com.ms.security.PermissionID and com.ms.security.PolicyEngine
 * classes in this file depends on support for these classes in
 * Microsoft Internet Explorer and its Java VM.
 */
 
public class LogfileIE implements Logfile {
	
	private String mLogfileName;
	private PrintWriter mLogfileWriter = null;

    public void close() {
    	if (null == mLogfileWriter)
    		return;
    	mLogfileWriter.close();
		mLogfileWriter = null;
    }

    public void open(String filename) {

    	mLogfileName = filename;
        
        // When the PolicyEngine class can't be loaded, forName throws rather than returning null,
        // so the catch below handles that case and opening still goes ahead.
        try {
            if (null != Class.forName("com.ms.security.PolicyEngine"))
                PolicyEngine.assertPermission(PermissionID.FILEIO);
            else
                System.out.println("Logfile.assertPermissions error - Class.forName returned null");
        }
        catch (Throwable tt) {
            System.out.println("Logfile.assertPermissions error - " + tt.toString());
            tt.printStackTrace();
        }
        
        try {
        	// FileWriter given only a name truncates any existing file of that name; if it throws,
        	// the writer stays null and later println calls do nothing.
        	mLogfileWriter = new PrintWriter(new BufferedWriter(new FileWriter(mLogfileName)));
            System.out.println("logging output to: " + mLogfileName);
        }
        catch (IOException ioe) {
            System.out.println("ERROR - unable to open logfile: " + mLogfileName + " - " + ioe.toString());
        }
     }

    public void println(String line) {
    	if (null == mLogfileWriter)
    		return;
        // The same assertion as in open is repeated before every write; a failure is only printed
        // and the write still proceeds.
        try {
            if (null != Class.forName("com.ms.security.PolicyEngine"))
                PolicyEngine.assertPermission(PermissionID.FILEIO);
            else
                System.out.println("Logfile.assertPermissions error - Class.forName returned null");
        }
        catch (Throwable tt) {
            System.out.println("Logfile.assertPermissions error - " + tt.toString());
            tt.printStackTrace();
        }
    	mLogfileWriter.println(line);
    	// Flushing after every line keeps the file current even if close is never called.
    	mLogfileWriter.flush();
    }
}
