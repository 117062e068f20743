/*
 * Forwards a throwable to the SecLibInternal instance's exception logging.
 */
package com.ixvoza.lib.seclibng;

public class SecLibHelper
{
	private SecLibHelper()
	{
	}

	public static void logExceptionEvent(Throwable throwable)
	{
		SecLibInternal.getInstance().logException(throwable);
	}
}
