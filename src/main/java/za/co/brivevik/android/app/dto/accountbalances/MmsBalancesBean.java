/*
 * Holds one MMS bundle row as text. Besides the per-row available, remaining, used, month, expires
 * and activation values, it carries forfeited, total remaining and out-of-bundle figures that
 * MmsBalancesOutDTO also holds for the whole group. Values are stored unparsed, and getMonth and
 * setMonth sit between getAvailable and setAvailable rather than beside their field.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class MmsBalancesBean extends VSPOutDTO {
	
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;
	private String available;
	private String remaining;
	private String totalBundleRemaining;
	private String used;
	private String month;
	private String expires;
	private String activation;
	/**
	 * A row-level copy of a group figure; nothing copies MmsBalancesOutDTO's totalBundleForfeited
	 * down to this field, so whoever builds the row must set it.
	 */
	private String totalBundleForfeited;
	private String outOfBundle;
	
	public String getExpires() {
		return expires;
	}
	public void setExpires(String pExpires) {
    	this.expires = pExpires;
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
		this.outOfBundle = pOutOfBundle;
	}
	public String getAvailable() {
		return available;
	}
    public String getMonth() {
    	return month;
    }
	public void setMonth(String pMonth) {
    	this.month = pMonth;
    }    
	public void setAvailable(String pAvailable) {
		this.available = pAvailable;
	}
	public String getRemaining() {
		return remaining;
	}
	public void setRemaining(String pRemaining) {
		this.remaining = pRemaining;
	}
	public String getUsed() {
		return used;
	}
	public void setUsed(String pUsed) {
		this.used = pUsed;
	}
	public String getActivation() {
		return activation;
	}
	public void setActivation(String pActivation) {
		this.activation = pActivation;
	}

}
