/*
 * Carries one airtime figure set as three strings: remaining, threshold and used. The values are
 * stored exactly as given, with no parsing, so any format or null passes through, and comparing
 * against the threshold is left to the reader.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class AirtimeBalancesBean extends VSPOutDTO {
	
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;
	private String remainingBundle;
	private String threshold;
	private String usedBundle;
	
	public String getRemainingBundle() {
		return remainingBundle;
	}
	public void setRemainingBundle(String pRemainingBundle) {
		this.remainingBundle = pRemainingBundle;
	}
	public String getThreshold() {
		return threshold;
	}
	public void setThreshold(String pThreshold) {
		this.threshold = pThreshold;
	}
	public String getUsedBundle() {
		return usedBundle;
	}
	public void setUsedBundle(String pUsedBundle) {
		this.usedBundle = pUsedBundle;
	}

}
