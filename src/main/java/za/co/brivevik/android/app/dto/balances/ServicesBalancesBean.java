/*
 * Carries one service balance entry bound from JSON. Month, available, remaining, used and expiry
 * are held as text, along with a minimum label and activation text, the same three amounts again
 * as long numbers, and a total remaining text. Jackson fills it through the setters, matching keys
 * such as minimumlabel or usedinmetric by setter name, and ignores keys it has no setter for.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServicesBalancesBean extends VSPOutDTO{
	private String month;	
	private String available;
	private String remaining;
	private String used;
	private String expires;
	private String minimumlabel;
	private String activation;
	/**
	 * Numeric twins of available, remaining and used, which read 0 when the input lacks them.
	 * Nothing here checks that they agree with the text fields or that used plus remaining equals
	 * available.
	 */
	private long availableinmetric;
	private long remaininginmetric;
	private long usedinmetric;
	private String totalBundleRemaining;
	
	
	public String getTotalBundleRemaining() {
		return totalBundleRemaining;
	}
	public void setTotalBundleRemaining(String totalBundleRemaining) {
		this.totalBundleRemaining = totalBundleRemaining;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getAvailable() {
		return available;
	}
	public void setAvailable(String available) {
		this.available = available;
	}
	public String getRemaining() {
		return remaining;
	}
	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}
	public String getUsed() {
		return used;
	}
	public void setUsed(String used) {
		this.used = used;
	}
	public String getExpires() {
		return expires;
	}
	public void setExpires(String expires) {
		this.expires = expires;
	}
	public String getMinimumlabel() {
		return minimumlabel;
	}
	public void setMinimumlabel(String pMinimumlabel) {
		this.minimumlabel = pMinimumlabel;
	}
	public String getActivation() {
		return activation;
	}
	public void setActivation(String pActivation) {
		this.activation = pActivation;
	}
	public long getAvailableinmetric() {
		return availableinmetric;
	}
	public void setAvailableinmetric(long pAvailableinmetric) {
		this.availableinmetric = pAvailableinmetric;
	}
	public long getRemaininginmetric() {
		return remaininginmetric;
	}
	public void setRemaininginmetric(long pRemaininginmetric) {
		this.remaininginmetric = pRemaininginmetric;
	}
	public long getUsedinmetric() {
		return usedinmetric;
	}
	public void setUsedinmetric(long pUsedinmetric) {
		this.usedinmetric = pUsedinmetric;
	}
	
}
