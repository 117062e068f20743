/*
 * Describes one promo balance entry, with the same fields as DataBalancesBean: label, activation,
 * month, expiry and bundle-remaining text. Available, remaining and used are each kept as text and
 * as a long ...inmetric value. All values are stored as given, and nothing checks that paired
 * values agree.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoBalancesBean extends VSPOutDTO{


	private static final long serialVersionUID = 1L;

	private String minimumlabel;
	
	private String activation;
	
	private String month;
	
	private String available;
	
	/**
	 * Primitive long, so an absent value stays 0 and cannot be told apart from a real zero.
	 */
	private long availableinmetric;
	
	private String remaining;
	
	/**
	 * Set independently of remaining, so the text and the long may disagree if the input supplies
	 * only one.
	 */
	private long remaininginmetric;
	
	private String used;
	
	/**
	 * No rule ties used, remaining and available together; each is stored as its own value.
	 */
	private long usedinmetric;
	
	private String expires;
	
	/**
	 * Per-entry text with no link in this class to any group-level remaining value.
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
