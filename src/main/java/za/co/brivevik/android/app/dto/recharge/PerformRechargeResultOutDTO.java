/*
 * Carries the result of a recharge request as Jackson reads it from JSON, on top of whatever
 * VSPOutDTO holds, and skips unknown JSON properties instead of failing the read. Every value
 * except rechargeBean is kept as text, so parsing dates, amounts and balances is left to callers.
 * A property missing from the JSON stays null.
 */
package za.co.brivevik.android.app.dto.recharge;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PerformRechargeResultOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

	private String rechargeDate;

	private String msisdn;

	private String voucherValue;

	private String voucherNumber;

	/**
	 * Declared as Object, so Jackson fills it with its untyped form, a map for a JSON object,
	 * rather than with the typed RechargeBean that RechargeHistoryOutDTO uses. Callers must cast
	 * or convert it themselves.
	 */
	private Object rechargeBean;

	private String currentDate;

	private String airtimeBalance;

	private String voucherType;

	private String voucherExpiryDate;

	public String getRechargeDate() {
		return rechargeDate;
	}

	public void setRechargeDate(String pRechargeDate) {
		rechargeDate = pRechargeDate;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String pMsisdn) {
		msisdn = pMsisdn;
	}

	public String getVoucherValue() {
		return voucherValue;
	}

	public void setVoucherValue(String pVoucherValue) {
		voucherValue = pVoucherValue;
	}

	public String getVoucherNumber() {
		return voucherNumber;
	}

	public void setVoucherNumber(String pVoucherNumber) {
		voucherNumber = pVoucherNumber;
	}

	public Object getRechargeBean() {
		return rechargeBean;
	}

	public void setRechargeBean(Object pRechargeBean) {
		rechargeBean = pRechargeBean;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String pCurrentDate) {
		currentDate = pCurrentDate;
	}

	public String getAirtimeBalance() {
		return airtimeBalance;
	}

	public void setAirtimeBalance(String pAirtimeBalance) {
		airtimeBalance = pAirtimeBalance;
	}

	public String getVoucherType() {
		return voucherType;
	}

	public void setVoucherType(String pVoucherType) {
		voucherType = pVoucherType;
	}

	public String getVoucherExpiryDate() {
		return voucherExpiryDate;
	}

	public void setVoucherExpiryDate(String pVoucherExpiryDate) {
		voucherExpiryDate = pVoucherExpiryDate;
	}
}
