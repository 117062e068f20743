/*
 * Describes one free-minute balance entry, the element type of FreeMinuteBalancesOutDTO's array.
 * Its fields match DataBalancesBean except that there is no activation field. Available, remaining
 * and used are each kept both as text and as a long ...inmetric value, with no check that the two
 * agree.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeMinutesBalancesBean extends VSPOutDTO{


	private static final long serialVersionUID = 1L;

	private String minimumlabel;
	
	private String month;
	
	private String available;
	
	/**
	 * Primitive long, so if the value is absent it stays 0 instead of null, which looks the same
	 * as a genuine zero.
	 */
	private long availableinmetric;
	
	private String remaining;
	
	/**
	 * Set separately from remaining, so the long and the text can differ if only one is supplied.
	 */
	private long remaininginmetric;
	
	private String used;
	
	/**
	 * Nothing enforces that used plus remaining equals available; the three are independent
	 * values.
	 */
	private long usedinmetric;
	
	private String expires;
	
	/**
	 * Per-entry text, separate from the same-named field on FreeMinuteBalancesOutDTO.
	 */
	private String totalBundleRemaining;

	public String getMinimumlabel() {
		return minimumlabel;
	}

	public void setMinimumlabel(String minimumlabel) {
		this.minimumlabel = minimumlabel;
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
