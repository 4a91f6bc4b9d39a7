package com.brilavio.sdkweb.webdesktop;

import java.util.EventListener;

/**
 * Interface implemented by the ContextManager client to receive notification from the ContextManager of changes to the active security context.
 *
 */
public interface ContextChangeListener extends EventListener {

	/**
	 * Notification from the ContextManager participant that the active security context has changed.
	 * 
	 * @param contextCoupon
	 * 		New context coupon
	 */
	public void contextChange(String contextCoupon);

}
