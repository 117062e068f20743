package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Each quantity comes twice: a String for display and a long "inmetric" value for calculation.
 * Nothing here keeps the two in step.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountBalanceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String available;
	/**
	 * Primitive long, so it reads 0 when the JSON omits it, which cannot be told apart from a real
	 * zero.
	 */
	private long availableinmetric;
	private String used;
	private long usedinmetric;
	private String remaining;
	/**
	 * The only String field without an "inmetric" counterpart.
	 */
	private String minimumlabel;
	private long remaininginmetric;

	/**
	 * @return the available
	 */
	public String getAvailable() {
		return available;
	}

	/**
	 * @param available
	 *            the available to set
	 */
	public void setAvailable(String available) {
		this.available = available;
	}

	/**
	 * @return the availableinmetric
	 */
	public long getAvailableinmetric() {
		return availableinmetric;
	}

	/**
	 * @param availableinmetric
	 *            the availableinmetric to set
	 */
	public void setAvailableinmetric(long availableinmetric) {
		this.availableinmetric = availableinmetric;
	}

	/**
	 * @return the used
	 */
	public String getUsed() {
		return used;
	}

	/**
	 * @param used
	 *            the used to set
	 */
	public void setUsed(String used) {
		this.used = used;
	}

	/**
	 * @return the usedinmetric
	 */
	public long getUsedinmetric() {
		return usedinmetric;
	}

	/**
	 * @param usedinmetric
	 *            the usedinmetric to set
	 */
	public void setUsedinmetric(long usedinmetric) {
		this.usedinmetric = usedinmetric;
	}

	/**
	 * @return the remaining
	 */
	public String getRemaining() {
		return remaining;
	}

	/**
	 * @param remaining
	 *            the remaining to set
	 */
	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}

	/**
	 * @return the remaininginmetric
	 */
	public long getRemaininginmetric() {
		return remaininginmetric;
	}

	/**
	 * @param remaininginmetric
	 *            the remaininginmetric to set
	 */
	public void setRemaininginmetric(long remaininginmetric) {
		this.remaininginmetric = remaininginmetric;
	}
	
	public String getMinimumlabel() {
		return minimumlabel;
	}
	
	public void setMinimumlabel(String minimumlabel) {
		this.minimumlabel = minimumlabel;
	}

}
