package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

/**
 * Unknown JSON properties are ignored. JSON keys follow the getter names, so renaming a getter
 * renames the key it reads and writes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountOverviewOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;
	private String billAmountLabel;
	private String billAmount;
	/**
	 * Each balance bean is null when the response leaves that balance out; check before use.
	 */
	private AccountBalanceBean smsBalanceBean;
	private AccountBalanceBean wifiBalanceBean;
	private AccountBalanceBean mmsBalanceBean;
	private AccountBalanceBean dataBalanceBean;
	private AccountBalanceBean freeMinutesBalanceBean;
	private String talkingPoints;
	private String msisdn;
	private String message;
	/**
	 * Top level of the menu tree; each MenuOutDTO may hold its own sub-menu list.
	 */
	private List<MenuOutDTO> menu;
	private VSPUser vspUser; 
	private String subscriberProfile;
	/**
	 * The setter and getter pass the same Date instance along, so changing it elsewhere changes
	 * this value.
	 */
	private Date lastUpdatedDate; 
	/**
	 * The JSON key is the getter name exactly as spelled, "adAndoidUrl"; any change to that
	 * spelling changes the key.
	 */
	private String adAndoidUrl;
	private String adAndoidUrlLarge;
	
	/**
	 * Null when the response sends no offer.
	 */
	private ChordiantBean chordiantOffer;
	
	/**
	 * The accessors are named geteBillingStatus and seteBillingStatus so Jackson maps them to
	 * "eBillingStatus"; as getEBillingStatus the key would become "ebillingStatus".
	 */
	private String eBillingStatus;
	private String eBillingEmailAddress;
	private String optInStatus;
	/**
	 * Stored independently of msisdn; nothing here checks how the numbers relate.
	 */
	private String primaryMsisdn;
	private String linkedMsisdn;
	
	private String voiceBioStatus;
	
	/**
	 * Same type as KeyValuePairOutDTO[]; the setter stores the given array without copying.
	 */
	private KeyValuePairOutDTO accountDetails[];
	
	/**
	 * @return the msisdn
	 */
	public String getMsisdn() {
		return msisdn;
	}

	/**
	 * @param pMsisdn
	 *            the msisdn to set
	 */
	public void setMsisdn(String pMsisdn) {
		msisdn = pMsisdn;
	}
	
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param pMessage
	 *            the message to set
	 */
	public void setMessage(String pMessage) {
		message = pMessage;
	}

	/**
	 * @return the billAmount
	 */
	public String getBillAmount() {
		return billAmount;
	}

	/**
	 * @param pBillAmount
	 *            the billAmount to set
	 */
	public void setBillAmount(String pBillAmount) {
		billAmount = pBillAmount;
	}

	/**
	 * @return the freeMinutesBalanceBean
	 */
	public AccountBalanceBean getFreeMinutesBalanceBean() {
		return freeMinutesBalanceBean;
	}

	/**
	 * @param pFreeMinutesBalanceBean
	 *            the freeMinutesBalanceBean to set
	 */
	public void setFreeMinutesBalanceBean(
			AccountBalanceBean pFreeMinutesBalanceBean) {
		freeMinutesBalanceBean = pFreeMinutesBalanceBean;
	}

	/**
	 * @return the smsBalanceBean
	 */
	public AccountBalanceBean getSmsBalanceBean() {
		return smsBalanceBean;
	}

	/**
	 * @param pSmsBalanceBean
	 *            the smsBalanceBean to set
	 */
	public void setSmsBalanceBean(AccountBalanceBean pSmsBalanceBean) {
		smsBalanceBean = pSmsBalanceBean;
	}

	/**
	 * @return the mmsBalanceBean
	 */
	public AccountBalanceBean getMmsBalanceBean() {
		return mmsBalanceBean;
	}

	/**
	 * @param pMmsBalanceBean
	 *            the mmsBalanceBean to set
	 */
	public void setMmsBalanceBean(AccountBalanceBean pMmsBalanceBean) {
		mmsBalanceBean = pMmsBalanceBean;
	}

	/**
	 * @return the dataBalanceBean
	 */
	public AccountBalanceBean getDataBalanceBean() {
		return dataBalanceBean;
	}

	/**
	 * @param pDataBalanceBean
	 *            the dataBalanceBean to set
	 */
	public void setDataBalanceBean(AccountBalanceBean pDataBalanceBean) {
		dataBalanceBean = pDataBalanceBean;
	}

	/**
	 * @return the talkingPoints
	 */
	public String getTalkingPoints() {
		return talkingPoints;
	}

	/**
	 * @param pTalkingPoints
	 *            the talkingPoints to set
	 */
	public void setTalkingPoints(String pTalkingPoints) {
		talkingPoints = pTalkingPoints;
	}

	/**
	 * @return the menu
	 */
	public List<MenuOutDTO> getMenu() {
		return menu;
	}

	/**
	 * @param pMenu
	 *            the menu to set
	 */
	public void setMenu(List<MenuOutDTO> pMenu) {
		menu = pMenu;
	}

	/**
	 * @return the vspUser
	 */
	public VSPUser getVspUser() {
		return vspUser;
	}

	/**
	 * @param pVspUser
	 *            the vspUser to set
	 */
	public void setVspUser(VSPUser pVspUser) {
		vspUser = pVspUser;
	}

	/**
	 * @return the subscriberProfile
	 */
	public String getSubscriberProfile() {
		return subscriberProfile;
	}

	/**
	 * @param pSubscriberProfile
	 *            the subscriberProfile to set
	 */
	public void setSubscriberProfile(String pSubscriberProfile) {
		subscriberProfile = pSubscriberProfile;
	}

	/**
	 * @return the lastUpdatedDate
	 */
	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	/**
	 * @param pLastUpdatedDate
	 *            the lastUpdatedDate to set
	 */
	public void setLastUpdatedDate(Date pLastUpdatedDate) {
		lastUpdatedDate = pLastUpdatedDate;
	}

	/**
	 * @return the optInStatus
	 */
	public String getOptInStatus() {
		return optInStatus;
	}

	/**
	 * @param pOptInStatus
	 *            the optInStatus to set
	 */
	public void setOptInStatus(String pOptInStatus) {
		optInStatus = pOptInStatus;
	}
	
	/**
	 * @return the chordiantOffer
	 */
	public ChordiantBean getChordiantOffer() {
		return chordiantOffer;
	}
	
	/**
	 * @param pChordiantOffer
	 *            the chordiantOffer to set
	 */
	public void setChordiantOffer(ChordiantBean pChordiantOffer) {
		chordiantOffer = pChordiantOffer;
	}
	
	/**
	 * @return the wifiBalanceBean
	 */
	public AccountBalanceBean getWifiBalanceBean() {
		return wifiBalanceBean;
	}

	/**
	 * @param pWifiBalanceBean
	 *            the wifiBalanceBean to set
	 */
	public void setWifiBalanceBean(AccountBalanceBean pWifiBalanceBean) {
		wifiBalanceBean = pWifiBalanceBean;
	}

	public KeyValuePairOutDTO[] getAccountDetails() {
		return accountDetails;
	}

	public void setAccountDetails(KeyValuePairOutDTO[] accountDetails) {
		this.accountDetails = accountDetails;
	}

	public String getBillAmountLabel() {
		return billAmountLabel;
	}

	public void setBillAmountLabel(String billAmountLabel) {
		this.billAmountLabel = billAmountLabel;
	}

	/**
	 * @return the eBillingStatus
	 */
	public String geteBillingStatus() {
		return eBillingStatus;
	}

	/**
	 * @param pEBillingStatus the eBillingStatus to set
	 */
	public void seteBillingStatus(String pEBillingStatus) {
		eBillingStatus = pEBillingStatus;
	}

	/**
	 * @return the eBillingEmailAddress
	 */
	public String geteBillingEmailAddress() {
		return eBillingEmailAddress;
	}

	/**
	 * @param pEBillingEmailAddress the eBillingEmailAddress to set
	 */
	public void seteBillingEmailAddress(String pEBillingEmailAddress) {
		eBillingEmailAddress = pEBillingEmailAddress;
	}

	public String getPrimaryMsisdn() {
		return primaryMsisdn;
	}

	public void setPrimaryMsisdn(String primaryMsisdn) {
		this.primaryMsisdn = primaryMsisdn;
	}

	public String getLinkedMsisdn() {
		return linkedMsisdn;
	}

	public void setLinkedMsisdn(String linkedMsisdn) {
		this.linkedMsisdn = linkedMsisdn;
	}

	public String getVoiceBioStatus() {
		return voiceBioStatus;
	}

	public void setVoiceBioStatus(String voiceBioStatus) {
		this.voiceBioStatus = voiceBioStatus;
	}
	
	/**
	 * @return the adAndoidUrl
	 */
	public String getAdAndoidUrl() {
		return adAndoidUrl;
	}

	/**
	 * @param pAdAndoidUrl
	 *            the adAndoidUrl to set
	 */
	public void setAdAndoidUrl(String pAdAndoidUrl) {
		adAndoidUrl = pAdAndoidUrl;
	}
	
	/**
	 * @return the adAndoidUrlLarge
	 */
	public String getAdAndoidUrlLarge() {
		return adAndoidUrlLarge;
	}

	/**
	 * @param pAdAndoidUrlLarge
	 *            the adAndoidUrlLarge to set
	 */
	public void setAdAndoidUrlLarge(String pAdAndoidUrlLarge) {
		adAndoidUrlLarge = pAdAndoidUrlLarge;
	}

}
