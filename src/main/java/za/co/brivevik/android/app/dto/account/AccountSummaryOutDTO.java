package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Unknown JSON properties are ignored; keys follow the getter names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountSummaryOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;
	/**
	 * Key/value rows, stored and returned without copying; null when the JSON omits them.
	 */
	private KeyValuePairOutDTO[] accountSummaryData;
	private String eBillingStatus;
	private String eBillingEmailAddress;
	/**
	 * @return the accountSummaryData
	 */
	public KeyValuePairOutDTO[] getAccountSummaryData() {
		return accountSummaryData;
	}
	/**
	 * @param pAccountSummaryData the accountSummaryData to set
	 */
	public void setAccountSummaryData(KeyValuePairOutDTO[] pAccountSummaryData) {
		accountSummaryData = pAccountSummaryData;
	}
	/**
	 * @return the eBillingStatus
	 */
	public String geteBillingStatus() {
		return eBillingStatus;
	}
	/**
	 * @param pEBillingStatus the eBillingStatus to set
	 */
	public void seteBillingStatus(String pEBillingStatus) {
		eBillingStatus = pEBillingStatus;
	}
	/**
	 * @return the eBillingEmailAddress
	 */
	public String geteBillingEmailAddress() {
		return eBillingEmailAddress;
	}
	/**
	 * @param pEBillingEmailAddress the eBillingEmailAddress to set
	 */
	public void seteBillingEmailAddress(String pEBillingEmailAddress) {
		eBillingEmailAddress = pEBillingEmailAddress;
	}
	
}
