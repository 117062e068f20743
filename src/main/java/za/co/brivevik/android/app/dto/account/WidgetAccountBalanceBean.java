/*
 * Holds one balance as two pairs, a string and a long for what is available and the same for what
 * remains. It is Serializable in its own right, and its fixed serialVersionUID keeps Java
 * serialization streams readable across recompiles.
 */
package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetAccountBalanceBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String available;
	/**
	 * A long defaults to 0, so a response that omits "availableinmetric" reads back as 0 rather
	 * than failing.
	 */
	private long availableinmetric;
	private String remaining;
	private long remaininginmetric;
	
	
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
	

}
