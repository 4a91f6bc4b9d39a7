/*
 * Runs a participant's notification listener. It opens a server socket on a free local port,
 * registers that socket's URL with the context manager, then accepts connections until told to
 * stop, handing each one to its own NotifiedThread. If registration returns a context coupon
 * different from the one given at construction, the listener is told of the change at once. Thread
 * start leads to run, which calls run2 through the services' assertPermissions; quit likewise
 * calls quit2, which connects to the socket to wake the blocked accept. When listening ends, the
 * registration is removed.
 */
package com.brilavio.sdkweb.webdesktop;

import com.brilavio.util.http.HttpClientResponse;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;

public class ListenThread extends Thread {
    
    private static final String	fLogTitle	= "ListenThread";
	private String		logTitle	= fLogTitle;
	
	/**
	 * Cleared by quit on another thread and checked each time accept returns.
	 */
	private boolean					mContinue		= true;
	/**
	 * Set only after a successful register, so the unregister at the end of run2 is skipped when
	 * registration never took place.
	 */
	private boolean					mRegisteredWithCM = false;
	private String					mContextManagerUrl;
	private String					mParticipantCoupon;
	private String					mContextCoupon;
	private long					mRegisterTimeout;
	private ContextChangeListener	mContextChangeListener;
	private DesktopServicesInterface	mServices;
    private String					mListenUrl;
    private InetAddress				mListenAddr;
    private int						mListenPort;

    public ListenThread(String contextManagerUrl, String participantCoupon, String contextCoupon, long registerTimeout, DesktopServicesInterface services, ContextChangeListener contextChangeListener) {
        super(fLogTitle);
        mContextManagerUrl = contextManagerUrl;
        mParticipantCoupon = participantCoupon;
        mContextCoupon = contextCoupon;
        mRegisterTimeout = registerTimeout;
        mServices = services;
        mContextChangeListener = contextChangeListener;
        // The participant coupon goes into the thread name so log lines from several listeners can
        // be told apart; run2 later appends the port as well.
        logTitle = fLogTitle+ ":" + mParticipantCoupon;
        setName(logTitle);
    }
    
    
    public void run() {

    	try {
    		mServices.log(logTitle, "run()");
    // note: run2 is called through assertPermissions so that the services implementation
    //		can assert any permissions the listener needs first
            mServices.assertPermissions(logTitle, this, "run2");
        }
        catch (Exception e) {
            mServices.log(logTitle, "error trying to assert permissions: " + e.toString());
            e.printStackTrace();
		}
    }
       
    
    public void run2() {
       
        try {
            // get a ServerSocket on the default local host and a random port
        	ServerSocket server = new ServerSocket(0, 3, InetAddress.getLocalHost());
        	mListenAddr = server.getInetAddress();
        	mListenPort = server.getLocalPort();
        	String listenPortValue = String.valueOf(mListenPort);
        	logTitle = logTitle + "(" + listenPortValue + ")";
        	setName(logTitle);
            mListenUrl = "http://" + mListenAddr.getHostAddress() + ":" + listenPortValue + "/";
        	
			mServices.log(logTitle, "listening Url to register: " + mListenUrl);
			
			String contextCoupon = registerListenerWithCM();
			
			// An empty coupon means registration failed or the response held none, so no change is
			// signalled.
			if (contextCoupon.length() > 0) {
				// if response returned contextCoupon is different, initiate context change to pick up change or recovery of change missed by participant
				if (!contextCoupon.equals(mContextCoupon)) {
					mServices.log(logTitle, "context has changed (from " + mContextCoupon + " to " + contextCoupon + ") - notifying client of change");
					mContextChangeListener.contextChange(contextCoupon);
				}
				else
					mServices.log(logTitle, "context unchanged (at " + contextCoupon + ")");
			}
			else 
				mServices.log(logTitle, "no contextCoupon returned from registerListenerWithCM");
			
			while (mContinue) {
				
				try {
			        mServices.log(logTitle, "context participant " + mParticipantCoupon + " LISTENING at: " + mListenUrl);
			        // wait for a connection from the client
			        Socket socket = server.accept();
					// A connection made by quit2 only serves to wake accept. With the flag already
					// cleared, both sockets are closed and the loop ends without starting a
					// handler.
					if (!mContinue) {
						socket.close();
						server.close();
						break; // out of while loop
					}
			        // decouple handling of message from this loop - spawn handler thread and handle message on it
			        new NotifiedThread(mParticipantCoupon, mContextCoupon, socket, mServices, mContextChangeListener).start();
				}
				catch (InterruptedIOException iioe) {
			        // ignored - keep listening
				}
				catch (Exception e1) {
					// Other errors are logged and listening continues, so one bad connection
					// doesn't end the loop.
					mServices.log(logTitle, "error receiving notification: " + e1.toString());
					e1.printStackTrace();
			    }
			} // end while		
		}
		catch (Exception e) {
			mServices.log(logTitle, "error listening for notification: " + e.toString());
			e.printStackTrace();
		}
		// Reached both after a normal quit and after a failure above; it does nothing unless
		// registration succeeded.
		unregisterListenerWithCM();
		mServices.log(logTitle, "run2() exiting");
	}
    
    
    public void quit() {
		// quit2 is called through assertPermissions so that the services implementation can assert permissions first
    	try {
    		mServices.log(logTitle, "quit()");
    		// The flag must be cleared before quit2 connects, or the woken accept loop would hand
    		// the quit connection to a NotifiedThread and keep listening.
    		mContinue = false;
            mServices.assertPermissions(logTitle, this, "quit2");
        }
        catch (Exception e) {
            mServices.log(logTitle, "error trying to assert permissions: " + e.toString());
            e.printStackTrace();
    	}
    }
       
    
    public void quit2() {
    	// if listening, connect to the listener socket so it will break out of its accept call
        try {
				// Any failure to connect, such as when no listener socket is bound, is taken to
				// mean the listener is not active.
				Socket qs = new Socket(mListenAddr, mListenPort);
				qs.close();
				mServices.log(logTitle, "listener socket: notified to quit");
		}
		catch (Exception e2) {
			mServices.log(logTitle, "listener socket: not active");
		}
		mServices.log(logTitle, "quit2() exiting");
	}
    
    
	String registerListenerWithCM() {

		try {
			// The listener URL and participant coupon are URL-encoded before being added as
			// arguments of the ListenerRegistrar Register call.
			String cmRegisterUrl = Utils.addArgToUrl(mContextManagerUrl, "interface=ListenerRegistrar&method=Register&url=" + 
															URLEncoder.encode(mListenUrl) + 
															"&participantCoupon=" + URLEncoder.encode(mParticipantCoupon) + "&");
			mServices.log(logTitle, "registerListenerWithCM - " + cmRegisterUrl);

			HttpClientResponse res = null;
			try {
				// mRegisterTimeout is passed along for the wait on the response. Each failure
				// caught below returns an empty coupon and leaves mRegisteredWithCM false.
				res = Utils.sendHttpRequest(cmRegisterUrl, mServices, "RegisterWaiter", mRegisterTimeout);
			}
			catch (MalformedURLException mue) {
				mServices.log("cmRegisterUrl is not a valid Url: " + cmRegisterUrl);
				return "";
			}
			catch (HttpRequestException hre) {
				return "";
			}
			catch (HttpResponseException re) {
				return "";
			}
			// A missing contextCoupon parameter becomes an empty string, which run2 treats as no
			// coupon, though the listener still counts as registered.
			String contextCoupon = res.getParameter("contextCoupon");
			if (null == contextCoupon)
				contextCoupon = "";
			mServices.log(logTitle, "registerListenerWithCM returned contextCoupon = " + contextCoupon);
			mRegisteredWithCM = true;
			return contextCoupon;
		} 
		catch (Exception e) {
			mServices.log(logTitle, "error registering listener Url: " + e.toString());
			e.printStackTrace();
		}
		return "";
	}
	
	
	void unregisterListenerWithCM() {

		try {
			if (!mRegisteredWithCM) {
				return;
			}
			String cmUnregisterUrl = Utils.addArgToUrl(mContextManagerUrl,	"interface=ListenerRegistrar&method=Unregister&url=" + 
																URLEncoder.encode(mListenUrl) + 
																"&participantCoupon=" + URLEncoder.encode(mParticipantCoupon) + "&");
			mServices.log(logTitle, "unregisterListenerWithCM - " + cmUnregisterUrl);

			try {
				Utils.sendHttpRequest(cmUnregisterUrl, mServices, "UnregisterWaiter", mRegisterTimeout);
			}
			catch (MalformedURLException mue) {
				mServices.log("cmUnregisterUrl is not a valid Url: " + cmUnregisterUrl);
				return;
			}
			catch (HttpRequestException hre) {
				return;
			}
			catch (HttpResponseException re) {
				return;
			}
			// Cleared only after the request succeeds; after any failure the flag stays set.
			mRegisteredWithCM = false;
			mServices.log(logTitle, "unregister completed");
		} 
		catch (Exception e) {
			mServices.log(logTitle, "error unregistering listener Url: " + e.toString());
		}
	}
	
}
