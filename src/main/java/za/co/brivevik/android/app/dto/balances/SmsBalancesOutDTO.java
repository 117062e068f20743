/*
 * Wraps an SMS balance response: forfeited, remaining and out-of-bundle totals as text, the
 * service type in two forms, an entry count, and an array of SmsBalancesBean entries. Jackson
 * fills it from JSON through the setters and skips keys with no match.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsBalancesOutDTO extends VSPOutDTO{
	
	private static final long serialVersionUID = 1L;
	
	private String totalBundleForfeited;
	private String totalBundleRemaining;
	private String outOfBundle;
	private String serviceType;
	private String serviceTypeString;
	/**
	 * Has no initializer, unlike the promo and services counts, but as an int it still starts at
	 * 0. It is bound on its own and is not read from the array length.
	 */
	private int amountOfSMSBalanceBean;
	private SmsBalancesBean[] smsBalancesBean;
	public String getTotalBundleForfeited() {
		return totalBundleForfeited;
	}
	public void setTotalBundleForfeited(String pTotalBundleForfeited) {
		this.totalBundleForfeited = pTotalBundleForfeited;
	}
	public String getTotalBundleRemaining() {
		return totalBundleRemaining;
	}
	public void setTotalBundleRemaining(String pTotalBundleRemaining) {
		this.totalBundleRemaining = pTotalBundleRemaining;
	}
	public String getOutOfBundle() {
		return outOfBundle;
	}
	public void setOutOfBundle(String pOutOfBundle) {
		this.outOfBundle = pOutOfBundle;
	}
	/**
	 * Returns the stored array itself, so a caller writing into it changes this object's entries.
	 */
	public SmsBalancesBean[] getSmsBalancesBean() {
		return smsBalancesBean;
	}
	public void setSmsBalancesBean(SmsBalancesBean[] pSmsBalancesBean) {
		this.smsBalancesBean = pSmsBalancesBean;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String pServiceType) {
		this.serviceType = pServiceType;
	}
	public String getServiceTypeString() {
		return serviceTypeString;
	}
	public void setServiceTypeString(String pServiceTypeString) {
		this.serviceTypeString = pServiceTypeString;
	}
	public int getAmountOfSMSBalanceBean() {
		return amountOfSMSBalanceBean;
	}
	public void setAmountOfSMSBalanceBean(int pAmountOfSMSBalanceBean) {
		this.amountOfSMSBalanceBean = pAmountOfSMSBalanceBean;
	}
	
}
