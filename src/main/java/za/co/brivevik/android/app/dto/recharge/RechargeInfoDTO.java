package za.co.brivevik.android.app.dto.recharge;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Source, target and voucher details, all plain strings. Jackson finds properties through the
 * accessors, not the m-prefixed fields, so the keys are sourceMsisdn, targetMsisdn, voucherType
 * and voucherNumber.
 */
@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown=true)
public class RechargeInfoDTO implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String mSourceMsisdn;
	
	private String mTargetMsisdn;
	
	private String mVoucherType;
	
	private String mVoucherNumber;

	
	/**
	 * @return the sourceMsisdn
	 */
	public String getSourceMsisdn() {
		return mSourceMsisdn;
	}

	/**
	 * @param pSourceMsisdn the sourceMsisdn to set
	 */
	public void setSourceMsisdn(String pSourceMsisdn) {
		this.mSourceMsisdn = pSourceMsisdn;
	}

	/**
	 * @return the targetMsisdn
	 */
	public String getTargetMsisdn() {
		return mTargetMsisdn;
	}

	/**
	 * @param pTargetMsisdn the targetMsisdn to set
	 */
	public void setTargetMsisdn(String pTargetMsisdn) {
		this.mTargetMsisdn = pTargetMsisdn;
	}

	/**
	 * @return the voucherType
	 */
	public String getVoucherType() {
		return mVoucherType;
	}

	/**
	 * @param pVoucherType the voucherType to set
	 */
	public void setVoucherType(String pVoucherType) {
		this.mVoucherType = pVoucherType;
	}

	/**
	 * @return the voucherNumber
	 */
	public String getVoucherNumber() {
		return mVoucherNumber;
	}

	/**
	 * @param pVoucherNumber the voucherNumber to set
	 */
	public void setVoucherNumber(String pVoucherNumber) {
		this.mVoucherNumber = pVoucherNumber;
	}
}
