package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * JSON keys come from the getters, "dialledNumber" and "noOfCallsMade", not from the m-prefixed
 * field names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LineDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;
	private String mDialledNumber;
	/**
	 * Primitive long, so 0 when the JSON omits it.
	 */
	private long mNoOfCallsMade;

	/**
	 * @return the dialledNumber
	 */
	public String getDialledNumber() {
		return mDialledNumber;
	}

	/**
	 * @param pDialledNumber
	 *            the dialledNumber to set
	 */
	public void setDialledNumber(String pDialledNumber) {
		mDialledNumber = pDialledNumber;
	}

	/**
	 * @return the noOfCallsMade
	 */
	public long getNoOfCallsMade() {
		return mNoOfCallsMade;
	}

	/**
	 * @param pNoOfCallsMade
	 *            the noOfCallsMade to set
	 */
	public void setNoOfCallsMade(long pNoOfCallsMade) {
		mNoOfCallsMade = pNoOfCallsMade;
	}

}
