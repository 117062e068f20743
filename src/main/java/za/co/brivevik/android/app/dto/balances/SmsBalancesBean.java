/*
 * Describes one SMS balance entry from JSON. Month, available, remaining, used and expiry are held
 * as text, with minimum label and activation text, plus long numeric forms of the three amounts.
 * Beyond those, each entry also keeps total remaining, out-of-bundle and total forfeited text, so
 * totals can appear per entry as well as on SmsBalancesOutDTO. Keys with no matching setter are
 * skipped.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsBalancesBean extends VSPOutDTO{

	private static final long serialVersionUID = 1L;
	private String month;	
	private String available;
	private String remaining;
	private String used;
	private String expires;
	private String minimumlabel;
	private String activation;
	/**
	 * Numeric counterparts of the text amounts. As long fields they read 0 when absent, which
	 * cannot be told apart from a real zero.
	 */
	private long availableinmetric;
	private long remaininginmetric;
	private long usedinmetric;
	/**
	 * These three totals share names with fields of SmsBalancesOutDTO. This class does not derive
	 * them from the entry amounts; they hold only what was bound.
	 */
	private String totalBundleRemaining;
	private String outOfBundle;
	private String totalBundleForfeited;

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
