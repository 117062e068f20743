/*
 * A checked IOException subtype; the recharge history screen answers it by dropping the token and
 * reopening login.
 */
package za.co.brivevik.android.app;

import java.io.IOException;

public class TimeoutException extends IOException {
	private static final long serialVersionUID = 1L;

	public TimeoutException(){
		super();
	}
	
	public TimeoutException(String errorMessage){
		super(errorMessage);
	}
}
