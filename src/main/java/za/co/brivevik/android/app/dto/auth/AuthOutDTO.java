package za.co.brivevik.android.app.dto.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.account.MenuOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

/**
 * Unknown keys are ignored, so extra server fields do not break parsing of this response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthOutDTO extends VSPOutDTO {
	
	/**
	 * Fixed so the serialized form keeps the same identity when fields are added; the JVM would
	 * otherwise compute it from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String token;
	/**
	 * Set on its own and not derived from the size of menu, so the two can disagree. It stays 0
	 * when absent.
	 */
	private int numberOfMenuItems;
	/**
	 * Null when the response carries no menu.
	 */
	private List<MenuOutDTO> menu;
	private String referenceNumber;
	private String otpDestination;
	private String msisdn;
	private String altMsisdn;
	private String emailAddress;
	/**
	 * A String, not a boolean, so whatever text the response sends is kept as is and callers
	 * compare strings.
	 */
	private String isNewlyCreatedUser;
	private String vasmanageAccess;
	private String optInStatus;
	private String ssoForceUpdatePage;
	/**
	 * Starts as an empty VSPUser, so getVspUser is non-null unless a null is set, including an
	 * explicit JSON null.
	 */
	private VSPUser vspUser = new VSPUser();
	private String subscriberProfile;
	private String displayMessage;
	/**
	 * Both booleans read false when their key is absent.
	 */
	private boolean showSubscriberCollections;
	/**
	 * The JSON name comes from isSSOForceUpdate and setSSOForceUpdate, not from this field name.
	 */
	private boolean isSSOForceUpdate;

	/**
	 * @return the isSSOForceUpdate
	 */
	public boolean isSSOForceUpdate() {
		return isSSOForceUpdate;
	}

	/**
	 * @param pIsSSOForceUpdate the isSSOForceUpdate to set
	 */
	public void setSSOForceUpdate(boolean pIsSSOForceUpdate) {
		this.isSSOForceUpdate = pIsSSOForceUpdate;
	}

	/**
	 * @return the subscriberProfile
	 */
	public String getSubscriberProfile() {
		return subscriberProfile;
	}

	/**
	 * @param pSubscriberProfile the subscriberProfile to set
	 */
	public void setSubscriberProfile(String pSubscriberProfile) {
		this.subscriberProfile = pSubscriberProfile;
	}

	/**
	 * @return the displayMessage
	 */
	public String getDisplayMessage() {
		return displayMessage;
	}

	/**
	 * @param pDisplayMessage the displayMessage to set
	 */
	public void setDisplayMessage(String pDisplayMessage) {
		this.displayMessage = pDisplayMessage;
	}

	/**
	 * 
	 * @return String
	 */
	public String getToken() {
		return token;
	}
	/**
	 * 
	 * @param token sets token
	 */
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * 
	 * @return VSPUser
	 */
	public VSPUser getVspUser() {
		return vspUser;
	}
	/**
	 * 
	 * @param vspUser sets VSPUser
	 */
	public void setVspUser(VSPUser vspUser) {
		this.vspUser = vspUser;
	}
	/**
	 * 
	 * @return int
	 */
	public int getNumberOfMenuItems() {
		return numberOfMenuItems;
	}
	/**
	 * 
	 * @param pNumberOfMenuItems sets NumberOfMenuItems
	 */
	public void setNumberOfMenuItems(int pNumberOfMenuItems) {
		this.numberOfMenuItems = pNumberOfMenuItems;
	}
	/**
	 * 
	 * @return List<MenuOutDTO>
	 */
	public List<MenuOutDTO> getMenu() {
		return menu;
	}
	/**
	 * 
	 * @param pMenu sets menu
	 */
	public void setMenu(List<MenuOutDTO> pMenu) {
		this.menu = pMenu;
	}
	/**
	 * 
	 * @return String
	 */
	public String getReferenceNumber() {
		return referenceNumber;
	}
	/**
	 * 
	 * @param pReferenceNumber sets ReferenceNumber
	 */
	public void setReferenceNumber(String pReferenceNumber) {
		this.referenceNumber = pReferenceNumber;
	}
	/**
	 * 
	 * @return String
	 */
	public String getOtpDestination() {
		return otpDestination;
	}
	/**
	 * 
	 * @param pOtpDestination sets OtpDestination
	 */
	public void setOtpDestination(String pOtpDestination) {
		this.otpDestination = pOtpDestination;
	}
	/**
	 * 
	 * @return String
	 */
	public String getMsisdn() {
		return msisdn;
	}
	/**
	 * 
	 * @param pMsisdn sets Msisdn
	 */
	public void setMsisdn(String pMsisdn) {
		this.msisdn = pMsisdn;
	}
	/**
	 * 
	 * @return String
	 */
	public String getAltMsisdn() {
		return altMsisdn;
	}
	/**
	 * 
	 * @param pAltMsisdn sets Alt Msisdn
	 */
	public void setAltMsisdn(String pAltMsisdn) {
		this.altMsisdn = pAltMsisdn;
	}
	/**
	 * 
	 * @return String
	 */
	public String getEmailAddress() {
		return emailAddress;
	}
	/**
	 * 
	 * @param pEmailAddress sets Email Address
	 */
	public void setEmailAddress(String pEmailAddress) {
		this.emailAddress = pEmailAddress;
	}
	/**
	 * 
	 * @return String
	 */
	public String getIsNewlyCreatedUser() {
		return isNewlyCreatedUser;
	}
	/**
	 * 
	 * @param pIsNewlyCreatedUser sets Newly Created User or not
	 */
	public void setIsNewlyCreatedUser(String pIsNewlyCreatedUser) {
		this.isNewlyCreatedUser = pIsNewlyCreatedUser;
	}
	/**
	 * 
	 * @return String
	 */
	public String getVasmanageAccess() {
		return vasmanageAccess;
	}
	/**
	 * 
	 * @param pVasmanageAccess sets Vas
	 */
	public void setVasmanageAccess(String pVasmanageAccess) {
		this.vasmanageAccess = pVasmanageAccess;
	}
	/**
	 * 
	 * @return String
	 */
	public String getOptInStatus() {
		return optInStatus;
	}
	/**
	 * 
	 * @param pOptInStatus sets OptIn status
	 */
	public void setOptInStatus(String pOptInStatus) {
		this.optInStatus = pOptInStatus;
	}

	/**
	 * @return the ssoForceUpdatePage
	 */
	public String getSsoForceUpdatePage() {
		return ssoForceUpdatePage;
	}

	/**
	 * @param pSsoForceUpdatePage the ssoForceUpdatePage to set
	 */
	public void setSsoForceUpdatePage(String pSsoForceUpdatePage) {
		this.ssoForceUpdatePage = pSsoForceUpdatePage;
	}

	/**
	 * @return the showSubscriberCollections
	 */
	public boolean isShowSubscriberCollections() {
		return showSubscriberCollections;
	}

	/**
	 * @param pShowSubscriberCollections the showSubscriberCollections to set
	 */
	public void setShowSubscriberCollections(boolean pShowSubscriberCollections) {
		this.showSubscriberCollections = pShowSubscriberCollections;
	}

	
}
