package za.co.brivevik.android.app.dto.promotions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Unknown keys are ignored, so fields added on the server side do not break parsing.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class GiftDataBean extends VSPOutDTO {
	
	private static final long serialVersionUID = 1L;

	private String heading;
	// Null when the key is absent. It is stored and returned without copying.
	private List<KeyValuePairOutDTO> lines;
	
	/**
	 * @return the heading
	 */
	public String getHeading() {
		return heading;
	}
	/**
	 * @param pHeading the heading to set
	 */
	public void setHeading(String pHeading) {
		this.heading = pHeading;
	}
	/**
	 * @return the lines
	 */
	public List<KeyValuePairOutDTO> getLines() {
		return lines;
	}
	/**
	 * @param pLines the lines to set
	 */
	public void setLines(List<KeyValuePairOutDTO> pLines) {
		this.lines = pLines;
	}
	
	

}
