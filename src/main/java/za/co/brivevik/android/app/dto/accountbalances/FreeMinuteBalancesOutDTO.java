/*
 * Groups the free-minute bundle rows for one service: a FreeMinutesBalancesBean array with its own
 * count, the service type in two string forms, and out-of-bundle, forfeited and remaining figures
 * for the whole group. Each instance is one element of AccountBalancesOutDTO's free-minute array.
 * All figures are kept as strings without parsing, and each accessor touches only its own field.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class FreeMinuteBalancesOutDTO extends VSPOutDTO {
	
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;
	
	private String outOfBundle;
	private String serviceType;
	private String serviceTypeString;
	private String totalBundleForfeited;
	private String  totalBundleRemaining;	
	/**
	 * The array reference is stored and returned as is, and amountOfFreeMinuteBalanceBean is not
	 * derived from its length, so the two differ whenever only one of them is set.
	 */
	private FreeMinutesBalancesBean[] freeMinutesBalancesBean;
	private int amountOfFreeMinuteBalanceBean;

	public String getOutOfBundle() {
		return outOfBundle;
	}
	public void setOutOfBundle(String pOutOfBundle) {
		this.outOfBundle = pOutOfBundle;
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
	public FreeMinutesBalancesBean[] getFreeMinutesBalancesBean() {
		return freeMinutesBalancesBean;
	}
	public void setFreeMinutesBalancesBean(
			FreeMinutesBalancesBean[] pFreeMinutesBalancesBean) {
		this.freeMinutesBalancesBean = pFreeMinutesBalancesBean;
	}
	public int getAmountOfFreeMinuteBalanceBean() {
		return amountOfFreeMinuteBalanceBean;
	}
	public void setAmountOfFreeMinuteBalanceBean(int pAmountOfFreeMinuteBalanceBean) {
		this.amountOfFreeMinuteBalanceBean = pAmountOfFreeMinuteBalanceBean;
	}	

}
