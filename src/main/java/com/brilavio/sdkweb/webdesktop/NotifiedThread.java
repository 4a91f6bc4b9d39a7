/*
 * Handles one notification connection accepted by the listener. It reads the HTTP request line,
 * takes the contextChangeCoupon argument from a GET query, replies with a short 200 response and
 * closes the socket. run calls run2 through the services' assertPermissions. If the notified
 * coupon is non-empty and differs from the coupon given at construction, the context change
 * listener is called after the socket is closed.
 */
package com.brilavio.sdkweb.webdesktop;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Date;
import java.util.StringTokenizer;

public class NotifiedThread extends Thread {
    
    private static final String	fLogTitle	= "NotifiedThread";
	private String		logTitle	= fLogTitle;
	
	private String					mParticipantCoupon;
	private String					mContextCoupon;
	private Socket					mSocket;
	private DesktopServicesInterface	mServices;
	private ContextChangeListener	mContextChangeListener;

    public NotifiedThread(String participantCoupon, String contextCoupon, Socket socket, DesktopServicesInterface services, ContextChangeListener contextChangeListener){
        super(fLogTitle);
        mParticipantCoupon = participantCoupon;
        mContextCoupon = contextCoupon;
        mSocket = socket;
        mServices = services;
        mContextChangeListener = contextChangeListener;
        // An accepted socket's local port is the listener's port, so this name carries the same
        // port as the listener's log title.
        logTitle = fLogTitle + ":" + participantCoupon + "(" + mSocket.getLocalPort() + ")";
        setName(logTitle);
	}
    

    public void run() {
       
    	try {
    		mServices.log(logTitle, "run()");
        	mServices.log(logTitle, "reading notification from port " + mSocket.getLocalPort());
            mServices.assertPermissions(logTitle, this, "run2");
        }
        catch (Exception e) {
            mServices.log("error trying to assert permissions: " + e.toString());
            e.printStackTrace();
        }
    }
    
    
    public void run2() {
       
        try {
            DataInputStream is = new DataInputStream(mSocket.getInputStream());
            
            // e.g. GET /?contextChangeCoupon=xxx& HTTP/1.0
            String line = is.readLine();
            mServices.log(logTitle, "http request received: " + line);
            // Only the request line is read and headers are ignored. A closed connection makes
            // readLine return null, and a blank line leaves no token. Both raise an exception that
            // the outer catch logs before closing the socket.
            StringTokenizer tokenizer = new StringTokenizer(line," ");
            String command = tokenizer.nextToken();
            String contextChangeCoupon = "";
        	if (line.indexOf("HTTP/") != -1 && command.equalsIgnoreCase("GET")) {
		            String arglist = tokenizer.nextToken();
					// Splitting on '?' and '&' turns "/?contextChangeCoupon=xxx&" into "/" and
					// "contextChangeCoupon=xxx"; the first has no '=' and is skipped.
					StringTokenizer argTokenizer =  new StringTokenizer(arglist,"?&");

		            while (argTokenizer.hasMoreTokens()) {
		            	String arg = argTokenizer.nextToken();
					   	int equalIndex = arg.indexOf('=');
					   	// Requires a non-empty name and value, so "a=" and "=b" are ignored; if
					   	// contextChangeCoupon appears twice, the later value wins.
					   	if ((equalIndex > 0)&&(equalIndex < (arg.length()-1))) {
					   		String argName = arg.substring(0, equalIndex);
							String argValue = arg.substring(equalIndex + 1);
							mServices.log(logTitle, "http arg: " + argName + "=" + argValue);
							if (argName.equals("contextChangeCoupon")) {
								contextChangeCoupon = argValue;
							}
					   	}
					}
					String responseBody = "notification=OK";
					Date now = new Date();
					// The Content-length header matches the body: "notification=OK" is 15
					// characters.
					String hdr = "HTTP/1.0 200 OK\r\n" +
									"Date: " + now + "\r\n" +
			         				"Server: WebListener\r\n" +
			         				"Cache-control: no-cache\r\n" +
			         				"Pragma: no-cache\r\n" + 
			         				"Connection: close\r\n" +
			         				"Content-type: application/x-www-form-urlencoded\r\n" +
			         				"Content-length: " + Integer.toString(responseBody.length()) + "\r\n" +
								"\r\n";
					// A failed reply is only a warning; the coupon already parsed is still acted
					// on.
					try {
						OutputStreamWriter os = new OutputStreamWriter(mSocket.getOutputStream());
			         	os.write(hdr);
			         	os.write(responseBody);
			         	os.flush();
					}
					catch (Exception e) {
						mServices.log(logTitle, "warning - sending response to notification: " + e.toString());
					}
	        }
	        else  {
	            mServices.log(logTitle, "unknown request: " + line);
	        }
      		// Closing before the listener is called releases the notifying client without waiting
      		// for the context change to be handled.
      		mSocket.close();
			mServices.log(logTitle, "NOTIFY RECEIVED - contextChangeCoupon = " + contextChangeCoupon); 
			// if a contextChangeCoupon was notified and is different, initiate context change
			if ((contextChangeCoupon.length() > 0) && !contextChangeCoupon.equals(mContextCoupon)) {
				mServices.log(logTitle, "notifying client of context change");
				mContextChangeListener.contextChange(contextChangeCoupon);
			}
		}
		catch (Exception e) {
			mServices.log(logTitle, "error reading notification: " + e.toString());
			e.printStackTrace();
			try {
				mSocket.close();
			}
			catch (IOException ioe) {
			}
		}
        mServices.log(logTitle, "run2() exiting");
	}
}
