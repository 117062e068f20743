/*
 * Holds a single totals record bound from JSON: month and the available, used and remaining
 * amounts as text, a minimum label, and int forms of the three amounts. Unlike the other balance
 * classes, it implements Serializable directly rather than extending VSPOutDTO. It still skips
 * unknown JSON keys.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TotalBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String month;
	private String available;
	private String used;
	private String remaining;
	private String minimumlabel;
	/**
	 * These are int where the balance beans use long, so a numeric value beyond the int range
	 * cannot be held here. A missing key leaves 0.
	 */
	private int availableinmetric;
	private int remaininginmetric;
	private int usedinmetric;	
	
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
	public String getUsed() {
		return used;
	}
	public void setUsed(String used) {
		this.used = used;
	}
	public String getRemaining() {
		return remaining;
	}
	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}
	public String getMinimumlabel() {
		return minimumlabel;
	}
	public void setMinimumlabel(String minimumlabel) {
		this.minimumlabel = minimumlabel;
	}
	public int getAvailableinmetric() {
		return availableinmetric;
	}
	public void setAvailableinmetric(int availableinmetric) {
		this.availableinmetric = availableinmetric;
	}
	public int getRemaininginmetric() {
		return remaininginmetric;
	}
	public void setRemaininginmetric(int remaininginmetric) {
		this.remaininginmetric = remaininginmetric;
	}
	public int getUsedinmetric() {
		return usedinmetric;
	}
	public void setUsedinmetric(int usedinmetric) {
		this.usedinmetric = usedinmetric;
	}
		
}
