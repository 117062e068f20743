/*
 * Describes one MMS balance entry, the element type of MmsBalancesOutDTO's array. Its fields are
 * those of DataBalancesBean plus outOfBundle and totalBundleForfeited, so a single entry can carry
 * the same kinds of totals that its container holds. Available, remaining and used each exist as
 * text and as a long ...inmetric value, stored as given with no consistency check.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MmsBalancesBean extends VSPOutDTO{


	private static final long serialVersionUID = 1L;
	
	/**
	 * Declared with its accessors ahead of the remaining fields; this placement does not change
	 * how the class is read or written.
	 */
	private String minimumlabel;
	
	
	public String getMinimumlabel() {
		return minimumlabel;
	}

	public void setMinimumlabel(String minimumlabel) {
		this.minimumlabel = minimumlabel;
	}

	private String activation;
	
	private String month;
	
	private String available;
	
	/**
	 * Primitive long defaulting to 0 when absent, unlike the String fields, which default to null.
	 */
	private long availableinmetric;
	
	private String remaining;
	
	private long remaininginmetric;
	
	private String used;
	
	private long usedinmetric;
	
	private String expires;
	
	/**
	 * Per-entry text that is not derived from, or checked against, the container's
	 * totalBundleRemaining.
	 */
	private String totalBundleRemaining;
	
	/**
	 * Also appears on MmsBalancesOutDTO; the two copies are independent, and this class does not
	 * reconcile them.
	 */
	private String outOfBundle;
	
	/**
	 * Text only, so comparing or adding forfeited amounts needs parsing elsewhere.
	 */
	private String totalBundleForfeited;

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

	public String getOutOfBundle() {
		return outOfBundle;
	}

	public void setOutOfBundle(String outOfBundle) {
		this.outOfBundle = outOfBundle;
	}

	public String getTotalBundleForfeited() {
		return totalBundleForfeited;
	}

	public void setTotalBundleForfeited(String totalBundleForfeited) {
		this.totalBundleForfeited = totalBundleForfeited;
	}

}
