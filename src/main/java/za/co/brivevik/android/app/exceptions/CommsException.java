package za.co.brivevik.android.app.exceptions;

import java.io.IOException;

/**
 * Class that represents a communications exception in network calls.
 */

public class CommsException extends IOException {

	private static final long serialVersionUID = 1L;
	/**
	 * Extends IOException, so callers that catch IOException also catch this.
	 */
	public CommsException() {
		super();
	}
	
	public CommsException(String detailMessage){
		super(detailMessage);
	}

}
