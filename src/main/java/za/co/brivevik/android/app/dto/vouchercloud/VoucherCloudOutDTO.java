package za.co.brivevik.android.app.dto.vouchercloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Class that represents the OutDTO for Voucher cloud redirect out object after json parsing
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VoucherCloudOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Jackson binds this through getLink and setLink, so the JSON key is "link", not the field
	 * name.
	 */
	private String mLink;

	public String getLink() {
		return mLink;
	}

	public void setLink(String pLink) {
		this.mLink = pLink;
	}
}
