package za.co.brivevik.android.app.exceptions;

/**
 * Class that represents a HTTP Exception when something goes wrong in the network
 * call.
 */

public class HTTPException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * A checked exception outside IOException, so handlers for CommsException do not catch it.
	 */
	public HTTPException() {
		super();
	}
	
	public HTTPException(String detailMessage){
		super(detailMessage);
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}
	
}
