/*
 * Holds one subscriber's details as parsed by Jackson, which matches JSON names to the getter and
 * setter names, such as fullName or ricaStatus, and skips any property the class does not declare.
 * Properties absent from the JSON leave the strings and the list null and the flag false. The
 * class is Serializable, so every field type added here must be serializable too.
 */
package za.co.brivevik.android.app.dto.vspuser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * POJO class that represents the VSPUser details that can be fetched from the VSP API.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VSPUser implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String mFullName;
	private String mSubscriberType;
	/**
	 * Read and written only through getMAH and setMAH, whose annotations pin the JSON name to
	 * "mah".
	 */
	private boolean mMAH;
	private String msisdn;
	private String mAccountNo;
	private ArrayList<String> mLinkedMsisdn;
	private String mRicaStatus;
	
	public String getFullName() {
		return mFullName;
	}
	public void setFullName(String pFullName) {
		this.mFullName = pFullName;
	}
	public String getSubscriberType() {
		return mSubscriberType;
	}
	public void setSubscriberType(String pSubscriberType) {
		this.mSubscriberType = pSubscriberType;
	}
	/**
	 * Mapped to the JSON property "mah".
	 */
	@JsonProperty("mah")
	public boolean getMAH() {
		return mMAH;
	}
	/**
	 * Mapped to the JSON property "mah".
	 */
	@JsonProperty("mah")
	public void setMAH(boolean pMAH) {
		this.mMAH = pMAH;
	}
	public String getMsisdn() {
		return msisdn;
	}
	public void setMsisdn(String pMsisdn) {
		this.msisdn = pMsisdn;
	}
	public String getAccountNo() {
		return mAccountNo;
	}
	public void setAccountNo(String pAccountNo) {
		this.mAccountNo = pAccountNo;
	}
	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public ArrayList<String> getLinkedMsisdn() {
		return mLinkedMsisdn;
	}
	public void setLinkedMsisdn(ArrayList<String> pLinkedMsisdn) {
		this.mLinkedMsisdn = pLinkedMsisdn;
	}
	public String getRicaStatus() {
		return mRicaStatus;
	}
	public void setRicaStatus(String pRicaStatus) {
		this.mRicaStatus = pRicaStatus;
	}
}
