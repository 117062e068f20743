/*
 * An IOException subtype with no extra state, so it can be caught apart from other IOExceptions.
 */
package za.co.brivevik.android.app;

import java.io.IOException;

public class InvalidTokenException extends IOException {

	private static final long serialVersionUID = 1L;
	
	public InvalidTokenException() {
		
	}
	
	public InvalidTokenException(String message) {
		super(message);
	}
}
