/*
 * Groups free-minute balance entries for one service type. It holds a FreeMinutesBalancesBean
 * array with its own int count, plus serviceType, serviceTypeString, out-of-bundle, forfeited and
 * remaining texts. Every value is stored as given and returned unchanged, with no computation
 * between fields.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeMinuteBalancesOutDTO extends VSPOutDTO{


	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text, so no numeric meaning is enforced and any string, including null, is accepted.
	 */
	private String outOfBundle;
	
	private String serviceType;
	
	private String serviceTypeString;
	
	/**
	 * Independent of totalBundleRemaining; the class never sums, compares or checks the two.
	 */
	private String totalBundleForfeited;
	
	private String totalBundleRemaining;
	
	/**
	 * Stored and returned as the same array reference, so edits through the getter's result change
	 * this object; may be null.
	 */
	private FreeMinutesBalancesBean[] freeMinutesBalancesBean;
	
	/**
	 * Defaults to 0 and is not updated when the array is set, so keep it equal to the array length
	 * by hand where readers rely on it.
	 */
	private int amountOfFreeMinuteBalanceBean;
	

	public String getOutOfBundle() {
		return outOfBundle;
	}

	public void setOutOfBundle(String pOutOfBundle) {
		outOfBundle = pOutOfBundle;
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

	public FreeMinutesBalancesBean[] getFreeMinutesBalancesBean() {
		return freeMinutesBalancesBean;
	}

	public void setFreeMinutesBalancesBean(FreeMinutesBalancesBean[] pFreeMinutesBalancesBean) {
		freeMinutesBalancesBean = pFreeMinutesBalancesBean;
	}

	public int getAmountOfFreeMinuteBalanceBean() {
		return amountOfFreeMinuteBalanceBean;
	}

	public void setAmountOfFreeMinuteBalanceBean(int pAmountOfFreeMinuteBalanceBean) {
		amountOfFreeMinuteBalanceBean = pAmountOfFreeMinuteBalanceBean;
	}

}
