/*
 * Describes one Wi-Fi balance entry bound from JSON, with the same fields as the services entry.
 * Month, available, remaining, used and expiry are held as text, along with minimum label and
 * activation text, long forms of the three amounts, and a total remaining text. Jackson matches
 * keys by setter name, so the input must use the all-lowercase forms such as availableinmetric.
 * Keys it has no setter for are skipped.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WifiBalancesBean extends VSPOutDTO{

	private static final long serialVersionUID = 1L;
	private String month;	
	private String available;
	private String remaining;
	private String used;
	private String expires;
	private String minimumlabel;
	private String activation;
	/**
	 * Default to 0 when their keys are absent. No code here relates them to the text amounts, so a
	 * text value with no numeric key leaves the number at 0.
	 */
	private long availableinmetric;
	private long remaininginmetric;
	private long usedinmetric;
	private String totalBundleRemaining;
	
	public String getMinimumlabel() {
		return minimumlabel;
	}
	public void setMinimumlabel(String minimumlabel) {
		this.minimumlabel = minimumlabel;
	}
	public String getActivation() {
		return activation;
	}
	public void setActivation(String activation) {
		this.activation = activation;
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
	public long getAvailableinmetric() {
		return availableinmetric;
	}
	public void setAvailableinmetric(long availableinmetric) {
		this.availableinmetric = availableinmetric;
	}
	public String getRemaining() {
		return remaining;
	}
	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}
	public long getRemaininginmetric() {
		return remaininginmetric;
	}
	public void setRemaininginmetric(long remaininginmetric) {
		this.remaininginmetric = remaininginmetric;
	}
	public String getUsed() {
		return used;
	}
	public void setUsed(String used) {
		this.used = used;
	}
	public long getUsedinmetric() {
		return usedinmetric;
	}
	public void setUsedinmetric(long usedinmetric) {
		this.usedinmetric = usedinmetric;
	}
	public String getExpires() {
		return expires;
	}
	public void setExpires(String expires) {
		this.expires = expires;
	}
	public String getTotalBundleRemaining() {
		return totalBundleRemaining;
	}
	public void setTotalBundleRemaining(String totalBundleRemaining) {
		this.totalBundleRemaining = totalBundleRemaining;
	}
	
}
