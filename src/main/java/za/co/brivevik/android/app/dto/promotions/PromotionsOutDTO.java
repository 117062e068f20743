package za.co.brivevik.android.app.dto.promotions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Response DTO for promotions
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PromotionsOutDTO extends VSPOutDTO {

	/**
	 * Matches PromoSendSmsResultOutDTO field for field. A key added to one is not added to the
	 * other.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The m prefix is not part of the JSON key. Jackson takes the names from the accessors, so
	 * setScreenName maps "screenName".
	 */
	private String mScreenName;
	private String mPromoMessage;
	private String mButtonValue;
	private String imageUrl;
	/**
	 * Capitalised field names do not change the mapping either. The keys are "optDisplay" and
	 * "optStatus", taken from the accessors.
	 */
	private String OptDisplay;
	private String OptStatus;
	private String termsAndConditionsUrl;
	/**
	 * Package-private rather than private, so code in this package can assign it without the
	 * setter.
	 */
	List<KeyValuePairOutDTO> promoMenu;

	/**
	 * @return the screenName
	 */
	public String getScreenName() {
		return mScreenName;
	}

	/**
	 * @param pScreenName
	 *            the screenName to set
	 */
	public void setScreenName(String pScreenName) {
		this.mScreenName = pScreenName;
	}

	/**
	 * @return the promoMessage
	 */
	public String getPromoMessage() {
		return mPromoMessage;
	}

	/**
	 * @param pPromoMessage
	 *            the promoMessage to set
	 */
	public void setPromoMessage(String pPromoMessage) {
		this.mPromoMessage = pPromoMessage;
	}

	/**
	 * @return the buttonValue
	 */
	public String getButtonValue() {
		return mButtonValue;
	}

	/**
	 * @param pButtonValue
	 *            the buttonValue to set
	 */
	public void setButtonValue(String pButtonValue) {
		this.mButtonValue = pButtonValue;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param pImageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(String pImageUrl) {
		this.imageUrl = pImageUrl;
	}

	public List<KeyValuePairOutDTO> getPromoMenu() {
		return promoMenu;
	}

	public void setPromoMenu(List<KeyValuePairOutDTO> pPromoMenu) {
		this.promoMenu = pPromoMenu;
	}

	/**
	 * @return the optDisplay
	 */
	public String getOptDisplay() {
		return OptDisplay;
	}

	/**
	 * @param pOptDisplay
	 *            the optDisplay to set
	 */
	public void setOptDisplay(String pOptDisplay) {
		this.OptDisplay = pOptDisplay;
	}

	/**
	 * @return the optStatus
	 */
	public String getOptStatus() {
		return OptStatus;
	}

	/**
	 * @param pOptStatus
	 *            the optStatus to set
	 */
	public void setOptStatus(String pOptStatus) {
		this.OptStatus = pOptStatus;
	}

	public String getTermsAndConditionsUrl() {
		return termsAndConditionsUrl;
	}

	public void setTermsAndConditionsUrl(String pTermsAndConditionsUrl) {
		this.termsAndConditionsUrl = pTermsAndConditionsUrl;
	}

}
