package za.co.brivevik.android.app.dto.transfer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.math.RoundingMode;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown=true)
public class TransferServicesInfoDTO extends VSPOutDTO {

	/**
	 * Changing this value breaks deserializing instances serialized earlier.
	 */
	private static final long serialVersionUID = 871439341573716189L;

	private String mServiceCode;

	private String mServiceName;

	private String mServiceDesc;

	private String mOptinMessage;

	private String mTermsLink;

	
	/**
	 * @return the serviceCode
	 */
	public String getServiceCode() {
		return mServiceCode;
	}

	/**
	 * @param pServiceCode the serviceCode to set
	 */
	public void setServiceCode(String pServiceCode) {
		this.mServiceCode = pServiceCode;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return mServiceName;
	}

	/**
	 * @param pServiceName the serviceName to set
	 */
	public void setServiceName(String pServiceName) {
		this.mServiceName = pServiceName;
	}

	/**
	 * @return the serviceDesc
	 */
	public String getServiceDesc() {
		return mServiceDesc;
	}

	/**
	 * @param pServiceDesc the serviceDesc to set
	 */
	public void setServiceDesc(String pServiceDesc) {
		this.mServiceDesc = pServiceDesc;
	}

	/**
	 * @return the optinMessage
	 */
	public String getOptinMessage() {
		return mOptinMessage;
	}

	/**
	 * @param pOptinMessage the optinMessage to set
	 */
	public void setOptinMessage(String pOptinMessage) {
		this.mOptinMessage = pOptinMessage;
	}

	/**
	 * @return the termsLink
	 */
	public String getTermsLink() {
		return mTermsLink;
	}

	/**
	 * @param pTermsLink the termsLink to set
	 */
	public void setTermsLink(String pTermsLink) {
		this.mTermsLink = pTermsLink;
	}
	
	@Override
	public String toString() {
		// When a description is present, this gives name, " - R ", then the rounded description.
		// For example, "Top up" with "12.345" gives "Top up - R 12.35". A null name prints as
		// "null".
		return (mServiceDesc != null ? new StringBuilder(String.valueOf(mServiceName)).append(" - R ").append(round(mServiceDesc)).toString() : mServiceName);
	}
	
	/**
	 * A non-numeric amount throws NumberFormatException, and null throws NullPointerException.
	 * HALF_UP turns 2.005 into 2.01, and 5 is padded to 5.00.
	 */
	public String round(String pAmount) {
		BigDecimal vDisplayDouble = new BigDecimal(pAmount);		
		return vDisplayDouble.setScale(2, RoundingMode.HALF_UP).toString();
	}
}
