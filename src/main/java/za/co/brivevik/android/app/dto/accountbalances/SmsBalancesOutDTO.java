/*
 * Groups the SMS bundle rows for one service: an SmsBalancesBean array with a separate count, the
 * service type as two strings, and out-of-bundle, forfeited and remaining figures for the whole
 * group. Each instance is one element of AccountBalancesOutDTO's SMS array. Accessors only read or
 * write their own field, so they can be called in any order.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class SmsBalancesOutDTO extends VSPOutDTO {
	
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;
	private String outOfBundle;
	private SmsBalancesBean[] smsBalancesBean;
	private String serviceType;
	private String serviceTypeString;
	private String totalBundleForfeited;
	private String totalBundleRemaining;
	/**
	 * Not kept in step with smsBalancesBean; for example, setting a three-row array leaves this at
	 * 0 until setAmountOfSMSBalanceBean(3) is called.
	 */
	private int amountOfSMSBalanceBean;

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
