/*
 * Groups the seven text values of one recharge (dates, voucher details and airtime balance), and
 * RechargeHistoryOutDTO nests one under rechargeBean. Jackson binds each JSON property to the
 * setter of the same name and skips unknown ones; a property left out stays null.
 */
package za.co.brivevik.android.app.dto.recharge;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown = true)
public class RechargeBean {

	/**
	 * Kept as text like the other fields, so no number or date check happens when the JSON is
	 * read; parsing is up to whoever reads the value.
	 */
	private String airtimeBalance;

	private String currentDate;

	private String rechargeDate;

	private String voucherExpiryDate;

	private String voucherNumber;

	private String voucherType;

	private String voucherValue;

	public String getAirtimeBalance() {
		return airtimeBalance;
	}

	public void setAirtimeBalance(String pAirtimeBalance) {
		airtimeBalance = pAirtimeBalance;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String pCurrentDate) {
		currentDate = pCurrentDate;
	}

	public String getRechargeDate() {
		return rechargeDate;
	}

	public void setRechargeDate(String pRechargeDate) {
		rechargeDate = pRechargeDate;
	}

	public String getVoucherExpiryDate() {
		return voucherExpiryDate;
	}

	public void setVoucherExpiryDate(String pVoucherExpiryDate) {
		voucherExpiryDate = pVoucherExpiryDate;
	}

	public String getVoucherNumber() {
		return voucherNumber;
	}

	public void setVoucherNumber(String pVoucherNumber) {
		voucherNumber = pVoucherNumber;
	}

	public String getVoucherType() {
		return voucherType;
	}

	public void setVoucherType(String pVoucherType) {
		voucherType = pVoucherType;
	}

	public String getVoucherValue() {
		return voucherValue;
	}

	public void setVoucherValue(String pVoucherValue) {
		voucherValue = pVoucherValue;
	}
}
