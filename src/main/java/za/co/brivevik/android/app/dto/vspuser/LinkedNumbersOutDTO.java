package za.co.brivevik.android.app.dto.vspuser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Class that represents the OutDTO for linked numbers response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedNumbersOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Bound from the JSON "ssoLinkedNumbers" array. It is null, not an empty list, when the key is
	 * missing.
	 */
	private List<String> ssoLinkedNumbers;

	/**
	 * Get the list of the linked numbers
	 */
	public List<String> getSsoLinkedNumbers() {
		return ssoLinkedNumbers;
	}

	/**
	 * Set the list of the linked numbers
	 */
	public void setSsoLinkedNumbers(List<String> pSsoLinkedNumbers) {
		this.ssoLinkedNumbers = pSsoLinkedNumbers;
	}
	
	
}
