/*
 * Gathers an msisdn, a bill amount, a subscriber profile and four separate
 * WidgetAccountBalanceBean values for free minutes, SMS, MMS and data. Jackson fills it through
 * the setters, and the class annotation skips unknown properties. Any balance absent from the JSON
 * stays null, so readers must check each bean before use. WidgetPreLoginDetailsOutDTO has the same
 * field set.
 */
package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetDetailsOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

	private String msisdn;

	/**
	 * Kept as the string sent in the response; no parsing or currency handling happens here.
	 */
	private String billAmount;

	/**
	 * Each balance bean is stored by reference and is independent of the others, so setting one
	 * leaves the rest untouched.
	 */
	private WidgetAccountBalanceBean freeMinutesBalanceBean;

	private WidgetAccountBalanceBean smsBalanceBean;

	private WidgetAccountBalanceBean mmsBalanceBean;

	private WidgetAccountBalanceBean dataBalanceBean;

	private String subscriberProfile;

	/**
	 * 
	 * @return String
	 */
	public String getBillAmount() {
		return billAmount;
	}

	public void setBillAmount(String billAmount) {
		this.billAmount = billAmount;
	}

	public WidgetAccountBalanceBean getFreeMinutesBalanceBean() {
		return freeMinutesBalanceBean;
	}

	public void setFreeMinutesBalanceBean(WidgetAccountBalanceBean freeMinutesBalanceBean) {
		this.freeMinutesBalanceBean = freeMinutesBalanceBean;
	}

	public WidgetAccountBalanceBean getSmsBalanceBean() {
		return smsBalanceBean;
	}

	public void setSmsBalanceBean(WidgetAccountBalanceBean smsBalanceBean) {
		this.smsBalanceBean = smsBalanceBean;
	}

	public WidgetAccountBalanceBean getMmsBalanceBean() {
		return mmsBalanceBean;
	}

	public void setMmsBalanceBean(WidgetAccountBalanceBean mmsBalanceBean) {
		this.mmsBalanceBean = mmsBalanceBean;
	}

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
	 * @param pMsisdn
	 *            sets Msisdn
	 */
	public void setMsisdn(String pMsisdn) {
		this.msisdn = pMsisdn;
	}

}
