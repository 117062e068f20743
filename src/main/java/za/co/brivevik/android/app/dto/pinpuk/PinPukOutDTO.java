/*
 * Holds only the puk field of the lookup answer; other JSON fields are ignored on reading, and the
 * object is Serializable.
 */
package za.co.brivevik.android.app.dto.pinpuk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The PUK of a number.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PinPukOutDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String puk;

	public String getPuk() {
		return puk;
	}

	public void setPuk(String pPuk) {
		puk = pPuk;
	}
}
