package com.brilavio.sdkweb.webdesktop;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends an HTTP GET request on its own thread and holds the response stream or the failure for the caller.
 */
public class HttpRequestWaiter implements Runnable{
	
	private DataInputStream mInStreamRdr = null;			
	private Exception 	mRequestException = null;
	private boolean		mCompleted = false;
	private URL mUrl;
	private DesktopServicesInterface mServices;
	private Thread 	mWaiterThread;
	private String 	mThreadName;
		

	public HttpRequestWaiter(String requestUrl, DesktopServicesInterface services, String threadName) throws MalformedURLException {
	    mUrl = new URL(requestUrl);
	    mServices = services;
	    mThreadName = threadName;
	   	mWaiterThread = new Thread(this, threadName);
	   	mWaiterThread.start();
	}
	
	
	public void run() {
	        
    	try {
			mServices.log(mThreadName, "run()");
    // note: run2 is called through assertPermissions so that the services implementation
	//		can assert any permissions the request needs first
	          mServices.assertPermissions(mThreadName, this, "run2");
        }
        catch (Exception e) {
            mServices.log(mThreadName, "error trying to assert permissions: " + e.toString());
            e.printStackTrace();
            mRequestException = e;
        }
        catch (Throwable tt) {
            mServices.log(mThreadName, "unexpected error: " + tt.toString());
            tt.printStackTrace();
        }
	
	} 
	
	
	public void run2() {
		
        try {
			mServices.log(mThreadName, "run2()");
	
			mServices.log(mThreadName, "sending request to: " + mUrl.toString());
			
			try {
	    		long startTime = System.currentTimeMillis();
	        	URLConnection urlConn = mUrl.openConnection();
				urlConn.setDoOutput(false);
				urlConn.setDoInput(true);
				urlConn.setAllowUserInteraction(false);
				urlConn.setUseCaches(false);
	        	urlConn.setRequestProperty("pragma", "no-cache");
	        	urlConn.setRequestProperty("cache-control", "no-cache");
	        	urlConn.setRequestProperty("Connection", "close");
	        	urlConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
	        	urlConn.setRequestProperty("Content-length", "0");
	        	
	        	urlConn.connect();
	    		
	    		DataInputStream in = new DataInputStream(urlConn.getInputStream());
	
	    		// if the content length is known, read the whole response into memory
	    		//   and hand out a stream over that byte array instead of the connection stream
	    		int contentLength = urlConn.getContentLength();
				if (contentLength >= 0) {
		    		byte[] contents = new byte[contentLength];
		    		try {
	    				for (int i = 0; i < contentLength; ) {
	    					int count = in.read(contents, i, contentLength-i);
	    					if (count < 0)
	    						throw new EOFException("response ended before content-length bytes were read");
	    					i += count;
	    				}
		    		}
		    		finally {
		   			in.close();
		    		}
		    		mInStreamRdr = (new DataInputStream(new ByteArrayInputStream(contents)));
				}
	    		else {
	    	   		// note: in  must be explicitely closed by the caller!!
	    			mInStreamRdr = in;
				}
				long endTime = System.currentTimeMillis();
				mServices.log(mThreadName, "response received (" + Utils.formatMillisAsSeconds(endTime-startTime,1) + ")");
			}
			catch (Exception e) {
				// kept for the caller, see getException()
				mRequestException = e;
			}
        }
        catch (Throwable tt) {
            mServices.log(mThreadName, "unexpected error: " + tt.toString());
            tt.printStackTrace();
        }
        mServices.log(mThreadName, "run2() exiting");
		
		synchronized(this) { 
           	mCompleted = true;
			
	    	// notify anyone waiting for this waiterThread to complete
 	    	notify(); 
	   	}
	}
	
	
	public DataInputStream getInputStream() {
		// note: caller must close this stream!!!
		return mInStreamRdr;
	}
	
	
	public Exception getException() {
		return mRequestException;
	}
	
	
	public boolean isCompleted() {
		return mCompleted;
	}
}
