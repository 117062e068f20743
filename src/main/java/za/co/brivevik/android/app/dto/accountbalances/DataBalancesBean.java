/*
 * Describes one data bundle row as text: activation, available, expires, month, remaining, used
 * and a total remaining figure. Every field is a String stored as given, so numbers and dates
 * arrive already formatted and are never parsed or checked here.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class DataBalancesBean extends VSPOutDTO {
	
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;
	private String activation;
	private String available;
	private String expires;
	private String month;
	private String remaining;
	/**
	 * Has the same name as DataBalancesOutDTO's totalBundleRemaining, but the two are set
	 * separately and nothing keeps them equal.
	 */
	private String totalBundleRemaining;
	private String used;

	public String getActivation() {
		return activation;
	}
	public void setActivation(String pActivation) {
		this.activation = pActivation;
	}
	public String getAvailable() {
		return available;
	}
	public void setAvailable(String pAvailable) {
		this.available = pAvailable;
	}
	public String getExpires() {
		return expires;
	}
	public void setExpires(String pExpires) {
		this.expires = pExpires;
	}
	public String getMonth() {
    	return month;
    }
	public void setMonth(String pMonth) {
    	this.month = pMonth;
    }
	public String getRemaining() {
		return remaining;
	}
	public void setRemaining(String pRemaining) {
		this.remaining = pRemaining;
	}
	public String getTotalBundleRemaining() {
		return totalBundleRemaining;
	}
	public void setTotalBundleRemaining(String pTotalBundleRemaining) {
		this.totalBundleRemaining = pTotalBundleRemaining;
	}
	public String getUsed() {
		return used;
	}
	public void setUsed(String pUsed) {
		this.used = pUsed;
	}
}
