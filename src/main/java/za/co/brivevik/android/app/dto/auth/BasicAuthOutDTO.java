package za.co.brivevik.android.app.dto.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

/**
 * Carries a subset of AuthOutDTO's fields. Unknown keys, including the rest of a full auth
 * response, are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicAuthOutDTO  extends VSPOutDTO{

	
	private static final long serialVersionUID = 1L;
	private String token;
	/**
	 * Pre-built as in AuthOutDTO, so getVspUser returns null only after a null is set.
	 */
	private VSPUser vspUser = new VSPUser();
	private String msisdn;
	private String subscriberProfile;
	/**
	 * False when the key is absent, which looks the same as an explicit false.
	 */
	private boolean showSubscriberCollections;
	
	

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
