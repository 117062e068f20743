/*
 * Groups the MMS bundle rows for one service: an MmsBalancesBean array and its count, the service
 * type as two strings, and forfeited, remaining and out-of-bundle figures for the whole group.
 * Each instance is one element of AccountBalancesOutDTO's MMS array, so a full MMS view walks that
 * outer array and then each element's inner array. The fields are independent and unparsed.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class MmsBalancesOutDTO extends VSPOutDTO {
	
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;
	private MmsBalancesBean[] mmsBalancesBean;
	private String serviceType;
	private String serviceTypeString;
	private String totalBundleForfeited;
	private String totalBundleRemaining;
	private String outOfBundle;
	/**
	 * This count matches the array only if both are set together: setMmsBalancesBean does not
	 * update it, so after the array is replaced, the count must be set again.
	 */
	private int amountOfMMSBalanceBean;

	public MmsBalancesBean[] getMmsBalancesBean() {
		return mmsBalancesBean;
	}
	public void setMmsBalancesBean(MmsBalancesBean[] pMmsBalancesBean) {
		this.mmsBalancesBean = pMmsBalancesBean;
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
		this.outOfBundle =pOutOfBundle;
	}
	public int getAmountOfMMSBalanceBean() {
		return amountOfMMSBalanceBean;
	}
	public void setAmountOfMMSBalanceBean(int pAmountOfMMSBalanceBean) {
		this.amountOfMMSBalanceBean = pAmountOfMMSBalanceBean;
	}

}
