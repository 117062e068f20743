/*
 * Holds one SMS bundle row as text, with the same nine fields as MmsBalancesBean: activation,
 * available, expires, month, out-of-bundle, remaining, forfeited, total remaining and used. Every
 * value is stored exactly as given, so formatting, units and null handling are up to whoever fills
 * and reads the row.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class SmsBalancesBean extends VSPOutDTO {
	
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;
	private String activation;
	private String available;
	private String expires;
	private String month;
	/**
	 * SmsBalancesOutDTO also has this field; the row value and the group value are separate
	 * fields, and setting one leaves the other unchanged.
	 */
	private String outOfBundle;
	private String remaining;
	private String totalBundleForfeited;
	private String  totalBundleRemaining;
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
	public String getOutOfBundle() {
		return outOfBundle;
	}
	public void setOutOfBundle(String pOutOfBundle) {
		this.outOfBundle = pOutOfBundle;
	}
	public String getRemaining() {
		return remaining;
	}
	public void setRemaining(String pRemaining) {
		this.remaining = pRemaining;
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
	public String getUsed() {
		return used;
	}
	public void setUsed(String pUsed) {
		this.used = pUsed;
	}	

}
