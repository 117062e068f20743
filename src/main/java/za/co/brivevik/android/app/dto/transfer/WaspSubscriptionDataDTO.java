/*
 * Holds subscription details, including price, billing frequency and a URL, as read by Jackson
 * with unknown JSON properties ignored; PerformServiceOperationOutDTO keeps one in
 * waspSubscriptionData. Every field is a String, so the whole object can go through Java
 * serialization.
 */
package za.co.brivevik.android.app.dto.transfer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown = true)
public class WaspSubscriptionDataDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The m prefix is not part of the JSON name: Jackson takes names from the accessors, so
	 * mChannel binds to channel and mReferenceNumber to referenceNumber.
	 */
	private String mChannel;
	private String mReferenceNumber;
	private String mServiceId;
	private String mServiceName;
	/**
	 * The price stays text, so any arithmetic or currency formatting is left to callers.
	 */
	private String mPrice;
	private String mBillingFrequency;
	private String mUrl;
	private String mWaspId;

	public String getChannel() {
		return mChannel;
	}

	public void setChannel(String pChannel) {
		this.mChannel = pChannel;
	}

	public String getReferenceNumber() {
		return mReferenceNumber;
	}

	public void setReferenceNumber(String pReferenceNumber) {
		this.mReferenceNumber = pReferenceNumber;
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String pServiceId) {
		this.mServiceId = pServiceId;
	}

	public String getServiceName() {
		return mServiceName;
	}

	public void setServiceName(String pServiceName) {
		this.mServiceName = pServiceName;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String pPrice) {
		this.mPrice = pPrice;
	}

	public String getBillingFrequency() {
		return mBillingFrequency;
	}

	public void setBillingFrequency(String pBillingFrequency) {
		this.mBillingFrequency = pBillingFrequency;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String pUrl) {
		this.mUrl = pUrl;
	}

	public String getWaspId() {
		return mWaspId;
	}

	public void setWaspId(String pWaspId) {
		this.mWaspId = pWaspId;
	}

}
