/*
 * Describes one data balance entry, the element type of DataBalancesOutDTO's array. Available,
 * remaining and used amounts are each held twice, as display text and as a long ...inmetric value.
 * The entry also carries label, activation, month, expiry and bundle-remaining text. Nothing here
 * checks that a text value agrees with its long counterpart; both are stored as given.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataBalancesBean extends VSPOutDTO{


	private static final long serialVersionUID = 1L;

	private String minimumlabel;
	
	private String activation;
	
	private String month;
	
	private String available;
	
	/**
	 * A primitive long, so an absent value reads as 0 rather than null, and a real 0 cannot be
	 * told apart from a missing one.
	 */
	private long availableinmetric;
	
	private String remaining;
	
	private long remaininginmetric;
	
	private String used;
	
	private long usedinmetric;
	
	private String expires;
	
	/**
	 * Shares its name with the field on DataBalancesOutDTO but is held per entry, and neither is
	 * derived from the other here.
	 */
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
