package za.co.brivevik.android.app.dto.promotions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Response DTO for the promotion Send Sms result
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoSendSmsResultOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

	private String screenName;
	/**
	 * The JSON keys come from the accessors. This field maps to "promoMessage", and the m prefix
	 * never appears in the JSON.
	 */
	private String mPromoMessage;
	private String mButtonValue;
	private String imageUrl;
	/**
	 * The same holds for OptDisplay and OptStatus, whose keys are "optDisplay" and "optStatus".
	 * Renaming only the fields does not change the mapping.
	 */
	private String OptDisplay;
	private String OptStatus;
	private String termsAndConditionsUrl;
	/**
	 * Package-private, so classes in this package can assign it without going through the setter.
	 */
	List<KeyValuePairOutDTO> promoMenu;

	/**
	 * @return the screenName
	 */
	public String getScreenName() {
		return screenName;
	}

	/**
	 * @param pScreenName
	 *            the screenName to set
	 */
	public void setScreenName(String pScreenName) {
		this.screenName = pScreenName;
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
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		// Static, so Jackson does not treat it as a bean property and it never appears in the
		// JSON.
		return serialVersionUID;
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
