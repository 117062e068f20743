/*
 * Wraps a Wi-Fi balance response: a total remaining text, an entry count, the service type in two
 * forms, and an array of WifiBalancesBean entries. Each is bound from JSON, and unknown keys are
 * skipped.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WifiBalancesOutDTO extends VSPOutDTO{
	private static final long serialVersionUID = 1L;
	private String totalBundleRemaining;
	/**
	 * Bound separately from wifiBalancesBean and left at 0 if absent. Nothing keeps it equal to
	 * the array length, so an input with two entries and no count gives an array length of 2 and a
	 * count of 0.
	 */
	private int amountOfWifiBalanceBean;
	private String serviceType;
	private String serviceTypeString;
	private WifiBalancesBean[] wifiBalancesBean;
	
	public String getTotalBundleRemaining() {
		return totalBundleRemaining;
	}
	public void setTotalBundleRemaining(String pTotalBundleRemaining) {
		this.totalBundleRemaining = pTotalBundleRemaining;
	}
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public WifiBalancesBean[] getWifiBalancesBean() {
		return wifiBalancesBean;
	}
	public void setWifiBalancesBean(WifiBalancesBean[] pWifiBalancesBean) {
		this.wifiBalancesBean = pWifiBalancesBean;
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
	public int getAmountOfWifiBalanceBean() {
		return amountOfWifiBalanceBean;
	}
	public void setAmountOfWifiBalanceBean(int pAmountOfWifiBalanceBean) {
		this.amountOfWifiBalanceBean = pAmountOfWifiBalanceBean;
	}
	
}
