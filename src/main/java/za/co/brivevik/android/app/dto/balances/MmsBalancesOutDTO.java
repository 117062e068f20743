/*
 * Groups MMS balance entries for one service type. It holds an MmsBalancesBean array with its own
 * int count, plus serviceType, serviceTypeString, forfeited, remaining and out-of-bundle texts.
 * Every value is stored and returned as given, and setting the array leaves the count untouched.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MmsBalancesOutDTO extends VSPOutDTO{


	private static final long serialVersionUID = 1L;

	/**
	 * Same reference in and out, no copy; may be null when the input omits it.
	 */
	private MmsBalancesBean[] mmsBalancesBean;
	
	private String serviceType;
	
	private String serviceTypeString;
	
	/**
	 * Group-level text; it is not a sum of the entries' own totalBundleForfeited values here.
	 */
	private String totalBundleForfeited;
	
	private String totalBundleRemaining;
	
	private String outOfBundle;
	
	
	/**
	 * Holds the int default 0 until its setter runs, whatever the array holds; an array of 4 with
	 * no count set reports 0.
	 */
	private int amountOfMMSBalanceBean;

	public MmsBalancesBean[] getMmsBalancesBean() {
		return mmsBalancesBean;
	}

	public void setMmsBalancesBean(MmsBalancesBean[] pMmsBalancesBean) {
		mmsBalancesBean = pMmsBalancesBean;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String pServiceType) {
		serviceType = pServiceType;
	}

	public String getServiceTypeString() {
		return serviceTypeString;
	}

	public void setServiceTypeString(String pServiceTypeString) {
		serviceTypeString = pServiceTypeString;
	}

	public String getTotalBundleForfeited() {
		return totalBundleForfeited;
	}

	public void setTotalBundleForfeited(String pTotalBundleForfeited) {
		totalBundleForfeited = pTotalBundleForfeited;
	}

	public String getTotalBundleRemaining() {
		return totalBundleRemaining;
	}

	public void setTotalBundleRemaining(String pTotalBundleRemaining) {
		totalBundleRemaining = pTotalBundleRemaining;
	}

	public String getOutOfBundle() {
		return outOfBundle;
	}

	public void setOutOfBundle(String pOutOfBundle) {
		outOfBundle = pOutOfBundle;
	}

	public int getAmountOfMMSBalanceBean() {
		return amountOfMMSBalanceBean;
	}

	public void setAmountOfMMSBalanceBean(int pAmountOfMMSBalanceBean) {
		amountOfMMSBalanceBean = pAmountOfMMSBalanceBean;
	}

}
