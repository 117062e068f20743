package za.co.brivevik.android.app.dto.transfer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One entry of the service array in PerformServiceOperationOutDTO. It does not extend VSPOutDTO,
 * so it has none of that class's members. Keys drop the m prefix, so mServiceCode binds from
 * serviceCode and mImei from imei.
 */
@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown=true)
public class ServiceOutDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Every member is a nullable string, and any key missing from the response stays null.
	 */
	private String mServiceCode;
	
	private String mServiceDerivativeCode;
	
	private String mSubscriptionCode;
	
	private String mMsisdn;
	
	private String mExtassetId;
	
	private String mWaspId;
	
	private String mServiceId;
	
	/**
	 * Start and end dates stay raw strings. Nothing parses them or checks that the start comes
	 * before the end.
	 */
	private String mSubscriptionStartDate;
	
	private String mSubscriptionEndDate;
	
	private String mSubscriptionType;
	
	/**
	 * Kept as received, with no format or length check.
	 */
	private String mImei;
	

	/**
	 * @return the serviceCode
	 */
	public String getServiceCode() {
		return mServiceCode;
	}

	/**
	 * @param pString the serviceCode to set
	 */
	public void setServiceCode(String pString) {
		this.mServiceCode = pString;
	}

	/**
	 * @return the serviceDerivativeCode
	 */
	public String getServiceDerivativeCode() {
		return mServiceDerivativeCode;
	}

	/**
	 * @param pServiceDerivativeCode the serviceDerivativeCode to set
	 */
	public void setServiceDerivativeCode(String pServiceDerivativeCode) {
		this.mServiceDerivativeCode = pServiceDerivativeCode;
	}

	/**
	 * @return the subscriptionCode
	 */
	public String getSubscriptionCode() {
		return mSubscriptionCode;
	}

	/**
	 * @param pSubscriptionCode the subscriptionCode to set
	 */
	public void setSubscriptionCode(String pSubscriptionCode) {
		this.mSubscriptionCode = pSubscriptionCode;
	}

	/**
	 * @return the msisdn
	 */
	public String getMsisdn() {
		return mMsisdn;
	}

	/**
	 * @param pMsisdn the msisdn to set
	 */
	public void setMsisdn(String pMsisdn) {
		this.mMsisdn = pMsisdn;
	}

	/**
	 * @return the extassetId
	 */
	public String getExtassetId() {
		return mExtassetId;
	}

	/**
	 * @param pExtassetId the extassetId to set
	 */
	public void setExtassetId(String pExtassetId) {
		this.mExtassetId = pExtassetId;
	}

	/**
	 * @return the waspId
	 */
	public String getWaspId() {
		return mWaspId;
	}

	/**
	 * @param pWaspId the waspId to set
	 */
	public void setWaspId(String pWaspId) {
		this.mWaspId = pWaspId;
	}

	/**
	 * @return the serviceId
	 */
	public String getServiceId() {
		return mServiceId;
	}

	/**
	 * @param pServiceId the serviceId to set
	 */
	public void setServiceId(String pServiceId) {
		this.mServiceId = pServiceId;
	}

	/**
	 * @return the subscriptionStartDate
	 */
	public String getSubscriptionStartDate() {
		return mSubscriptionStartDate;
	}

	/**
	 * @param pSubscriptionStartDate the subscriptionStartDate to set
	 */
	public void setSubscriptionStartDate(String pSubscriptionStartDate) {
		this.mSubscriptionStartDate = pSubscriptionStartDate;
	}

	/**
	 * @return the subscriptionEndDate
	 */
	public String getSubscriptionEndDate() {
		return mSubscriptionEndDate;
	}

	/**
	 * @param pSubscriptionEndDate the subscriptionEndDate to set
	 */
	public void setSubscriptionEndDate(String pSubscriptionEndDate) {
		this.mSubscriptionEndDate = pSubscriptionEndDate;
	}

	/**
	 * @return the subscriptionType
	 */
	public String getSubscriptionType() {
		return mSubscriptionType;
	}

	/**
	 * @param pSubscriptionType the subscriptionType to set
	 */
	public void setSubscriptionType(String pSubscriptionType) {
		this.mSubscriptionType = pSubscriptionType;
	}

	/**
	 * @return the IMEI
	 */
	public String getImei() {
		return mImei;
	}

	/**
	 * @param pImei the IMEI to set
	 */
	public void setImei(String pImei) {
		this.mImei = pImei;
	}
}
