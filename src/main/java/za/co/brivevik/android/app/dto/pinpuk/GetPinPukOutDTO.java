/*
 * The answer envelope plus one nested pinPukOutDTO object, which Jackson maps into PinPukOutDTO.
 */
package za.co.brivevik.android.app.dto.pinpuk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Response DTO of the PIN/PUK lookup.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetPinPukOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the answer carries no pinPukOutDTO field.
	 */
	private PinPukOutDTO pinPukOutDTO;

	public PinPukOutDTO getPinPukOutDTO() {
		return pinPukOutDTO;
	}

	public void setPinPukOutDTO(PinPukOutDTO pPinPukOutDTO) {
		pinPukOutDTO = pPinPukOutDTO;
	}
}
