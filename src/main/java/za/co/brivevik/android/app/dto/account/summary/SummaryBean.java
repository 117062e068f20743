/*
 * Holds a flattened account summary in which most values, including both balance parts, the MMS
 * count and the dates, are stored as strings. ContractBean and PrepaidBean hold the same kinds of
 * values as numbers or Date objects. There is no constructor logic, so every field starts at its
 * Java default until a setter runs.
 */
package za.co.brivevik.android.app.dto.account.summary;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class SummaryBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String mFrBalance;
	private String mIntBalance; 
	
	private String mFreeMinutes; 
	
	private int mSMSTotal; 
	
	private ByteUnit mDataTotal;
	private String mMMSSent;
	
	private String mRicaStatus; 
	
	/**
	 * Read through isAirtime and defaulting to false when never set.
	 */
	private boolean mAirtime; 
	
	/**
	 * The dates are stored as strings, and nothing in this class parses or formats them.
	 */
	private String mNextUpgradeDate;
	private String mExpiryDate;
	
	public String getIntBalance() {
		return mIntBalance;
	}

	public void setIntBalance(String pIntBalance) {
		this.mIntBalance = pIntBalance;
	}

	public String getFrBalance() {
		return mFrBalance;
	}

	public void setFrBalance(String pFrBalance) {
		this.mFrBalance = pFrBalance;
	}

	public String getFreeMinutes() {
		return mFreeMinutes;
	}

	public void setFreeMinutes(String pFreeMinutes) {
		this.mFreeMinutes = pFreeMinutes;
	}

	/**
	 * Mapped to the JSON key "SMSTotal", whose capitalisation differs from the "smstotal" key used
	 * by ContractBean and PrepaidBean. The same figure is therefore named differently depending on
	 * which bean carries it.
	 */
	@JsonProperty("SMSTotal")
	public int getSMSTotal() {
		return mSMSTotal;
	}

	@JsonProperty("SMSTotal")
	public void setSMSTotal(int pSMSTotal) {
		this.mSMSTotal = pSMSTotal;
	}

	public ByteUnit getDataTotal() {
		return mDataTotal;
	}

	public void setDataTotal(ByteUnit pDataTotal) {
		this.mDataTotal = pDataTotal;
	}

	public String getMMSSent() {
		return mMMSSent;
	}

	public void setMMSSent(String pMMSSent) {
		this.mMMSSent = pMMSSent;
	}

	public String getNextUpgradeDate() {
		return mNextUpgradeDate;
	}

	public void setNextUpgradeDate(String pNextUpgradeDate) {
		this.mNextUpgradeDate = pNextUpgradeDate;
	}

	public String getExpiryDate() {
		return mExpiryDate;
	}

	public void setExpiryDate(String pExpiryDate) {
		this.mExpiryDate = pExpiryDate;
	}

	public String getRicaStatus() {
		return mRicaStatus;
	}

	public void setRicaStatus(String pRicaStatus) {
		this.mRicaStatus = pRicaStatus;
	}

	public boolean isAirtime() {
		return mAirtime;
	}

	public void setAirtime(boolean pAirtime) {
		this.mAirtime = pAirtime;
	}
	
	
}
