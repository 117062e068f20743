/*
 * Holds one free-minute bundle row as text: available, expires, month, remaining, used and a total
 * remaining figure. It has the same fields as DataBalancesBean except activation, and it stores
 * every value exactly as passed, null included.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class FreeMinutesBalancesBean extends VSPOutDTO {
	
	/**
	 * Serial ID. 
	 */
	private static final long serialVersionUID = 1L;
	
	private String available;
	private String expires;
	private String month;
	private String remaining;
	/**
	 * Shares its name with a field on FreeMinuteBalancesOutDTO, but each is set on its own, so a
	 * row can report a different total than its group.
	 */
	private String totalBundleRemaining;
	private String used;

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
