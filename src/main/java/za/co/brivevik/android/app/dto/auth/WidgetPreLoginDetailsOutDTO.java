/*
 * Mirrors WidgetDetailsOutDTO field for field: msisdn, bill amount, subscriber profile and four
 * WidgetAccountBalanceBean balances for free minutes, SMS, MMS and data. Jackson binds them
 * through the getters and setters and ignores unknown properties. Because both types expose the
 * same property names, the same JSON body can be read into either one. A field added to one type
 * is not picked up by the other.
 */
package za.co.brivevik.android.app.dto.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.account.WidgetAccountBalanceBean;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetPreLoginDetailsOutDTO  extends VSPOutDTO{

	private static final long serialVersionUID = 1L;
	
	private String msisdn;
	
	private String billAmount;
	
	/**
	 * Null until a response provides it; a JSON null and a missing "freeMinutesBalanceBean" key
	 * both leave it null, so callers check it before reading its values.
	 */
	private WidgetAccountBalanceBean freeMinutesBalanceBean;
	
	private WidgetAccountBalanceBean smsBalanceBean;

	private WidgetAccountBalanceBean mmsBalanceBean;
	
	private WidgetAccountBalanceBean dataBalanceBean;
	
	/**
	 * Kept as the raw string from the response; no check limits it to any set of values.
	 */
	private String subscriberProfile;


	
	/**
	 * @return the billAmount
	 */
	public String getBillAmount() {
		return billAmount;
	}
	/**
	 * @param billAmount the billAmount to set
	 */
	public void setBillAmount(String billAmount) {
		this.billAmount = billAmount;
	}
	/**
	 * @return the freeMinutesBalanceBean
	 */
	public WidgetAccountBalanceBean getFreeMinutesBalanceBean() {
		return freeMinutesBalanceBean;
	}
	/**
	 * @param freeMinutesBalanceBean the freeMinutesBalanceBean to set
	 */
	public void setFreeMinutesBalanceBean(WidgetAccountBalanceBean freeMinutesBalanceBean) {
		this.freeMinutesBalanceBean = freeMinutesBalanceBean;
	}
	/**
	 * @return the smsBalanceBean
	 */
	public WidgetAccountBalanceBean getSmsBalanceBean() {
		return smsBalanceBean;
	}
	/**
	 * @param smsBalanceBean the smsBalanceBean to set
	 */
	public void setSmsBalanceBean(WidgetAccountBalanceBean smsBalanceBean) {
		this.smsBalanceBean = smsBalanceBean;
	}
	/**
	 * @return the mmsBalanceBean
	 */
	public WidgetAccountBalanceBean getMmsBalanceBean() {
		return mmsBalanceBean;
	}
	
	/**
	 * This setter and the undocumented one for data behave like the documented setters: plain
	 * assignment with no null check.
	 */
	public void setMmsBalanceBean(WidgetAccountBalanceBean mmsBalanceBean) {
		this.mmsBalanceBean = mmsBalanceBean;
	}
	/**
	 * @return the dataBalanceBean
	 */
	public WidgetAccountBalanceBean getDataBalanceBean() {
		return dataBalanceBean;
	}
	
	public void setDataBalanceBean(WidgetAccountBalanceBean dataBalanceBean) {
		this.dataBalanceBean = dataBalanceBean;
	}
	
	
	/**
	 * 
	 * @return String
	 */
	public String getSubscriberProfile() {
		return subscriberProfile;
	}
	/**
	 * 
	 * @param subscriberProfile
	 */
	public void setSubscriberProfile(String subscriberProfile) {
		this.subscriberProfile = subscriberProfile;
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
	

}
