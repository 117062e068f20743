/*
 * Holds a prepaid account's balance and usage: balance, SMS counts, talking points, remaining data
 * and MMS, plus name, number, link and payment strings. Like ContractBean, the constructor records
 * the current date, the localised month name, the day and the month length once at creation. It
 * also presets mFrBalance to "00" and mDataRemaining to an empty ByteUnit, so those two fields
 * start non-null. All other fields are filled only through setters.
 */
package za.co.brivevik.android.app.dto.account.summary;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class PrepaidBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Date mCurrentDate;
	private String mMonth;
	private int mCurrentDay;
	private int mLastDayOfMonth;
	
	/**
	 * The balance is a double; mIntBalance and mFrBalance are separate values that are set
	 * independently.
	 */
	private double mBalance;
	
	private int mSMSUsed; 
	
	private int mSMSTotal; 
	
	private String mTalkingPoints; 
	
	private ByteUnit mDataRemaining;
	
	private int mMMSRemaining;
	
	private String mRicaStatus; 
	
	private String mFullName;
	private String mMsisdn;
	
	private String mFreeMinURL;
	private String mMessagingURL;
	private String mDataBalURL;
	
	private String mFrBalance;
	
	private long mIntBalance; 
	
	private int mDaysElapsed;
	private String serviceProvider;
	private String amountLastPaid;
	private String dateLastPaid;
	/**
	 * Kept as a string here, unlike ContractBean's long debitOrderDate.
	 */
	private String debitOrderDate;
	
	/**
	 * This is a one-time snapshot, and setCurrentDate does not recompute the month, the day or the
	 * month length.
	 */
	public PrepaidBean(){
		
		Calendar vCalendar = Calendar.getInstance();
		
		DateFormatSymbols df = new DateFormatSymbols();

		mCurrentDate = vCalendar.getTime();
		
		// The zero-based MONTH indexes getMonths() directly; in December MONTH is 11, which gives
		// the twelfth name.
		mMonth = df.getMonths()[vCalendar.get(Calendar.MONTH)];
		
		mCurrentDay = vCalendar.get(Calendar.DAY_OF_MONTH);
		
		// The actual length of the current month, so February gives 28 or 29.
		mLastDayOfMonth = vCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
		
		// Starts as the two-character string "00", so a read before any setter returns that string
		// instead of null.
		mFrBalance = "00";
		
		// The empty ByteUnit has a null amount and a null unit, so getDataRemaining() is non-null
		// by default but its contents are not.
		mDataRemaining = new ByteUnit();
	}
	
	public Date getCurrentDate(){
		
		return mCurrentDate;
	}

	public String getMonth() {
		return mMonth;
	}

	public void setMonth(String pMonth) {
		this.mMonth = pMonth;
	}

	public int getCurrentDay() {
		return mCurrentDay;
	}

	public void setCurrentDay(int pCurrentDay) {
		this.mCurrentDay = pCurrentDay;
	}

	public int getLastDayOfMonth() {
		return mLastDayOfMonth;
	}

	public void setLastDayOfMonth(int pLastDayOfMonth) {
		this.mLastDayOfMonth = pLastDayOfMonth;
	}

	@JsonProperty("smsused")
	public int getSMSUsed() {
		return mSMSUsed;
	}

	@JsonProperty("smsused")
	public void setSMSUsed(int pSMSUsed) {
		this.mSMSUsed = pSMSUsed;
	}

	@JsonProperty("smstotal")
	public int getSMSTotal() {
		return mSMSTotal;
	}

	@JsonProperty("smstotal")
	public void setSMSTotal(int pSMSTotal) {
		this.mSMSTotal = pSMSTotal;
	}

	/**
	 * Only this bean maps "mmsremaining"; ContractBean uses "mmssent" for its sent count.
	 */
	@JsonProperty("mmsremaining")
	public int getMMSRemaining() {
		return mMMSRemaining;
	}

	@JsonProperty("mmsremaining")
	public void setMMSRemaining(int pMMSRemaining) {
		this.mMMSRemaining = pMMSRemaining;
	}

	public String getTalkingPoints() {
		return mTalkingPoints;
	}

	public void setTalkingPoints(String pTalkingPoints) {
		this.mTalkingPoints = pTalkingPoints;
	}

	public String getRicaStatus() {
		return mRicaStatus;
	}

	public void setRicaStatus(String pRicaStatus) {
		this.mRicaStatus = pRicaStatus;
	}

	public void setCurrentDate(Date pCurrentDate) {
		this.mCurrentDate = pCurrentDate;
	}

	public double getBalance() {
		return mBalance;
	}

	public void setBalance(double pBalance) {
		this.mBalance = pBalance;
	}

	public ByteUnit getDataRemaining() {
		return mDataRemaining;
	}
	
	/**
	 * Passing null here undoes the constructor's default, and getDataRemaining then returns null.
	 */
	public void setDataRemaining(ByteUnit pDataRemaining) {
		this.mDataRemaining = pDataRemaining;
	}

	public String getFullName() {
		return mFullName;
	}

	public void setFullName(String pFullName) {
		this.mFullName = pFullName;
	}

	public String getMsisdn() {
		return mMsisdn;
	}

	public void setMsisdn(String pMsisdn) {
		this.mMsisdn = pMsisdn;
	}

	public String getFreeMinURL() {
		return mFreeMinURL;
	}

	public void setFreeMinURL(String pFreeMinURL) {
		this.mFreeMinURL = pFreeMinURL;
	}

	public String getMessagingURL() {
		return mMessagingURL;
	}

	public long getIntBalance() {
		return mIntBalance;
	}

	public void setIntBalance(long pIntBalance) {
		this.mIntBalance = pIntBalance;
	}

	public String getFrBalance() {
		return mFrBalance;
	}

	public void setFrBalance(String pFrBalance) {
		this.mFrBalance = pFrBalance;
	}

	public void setMessagingURL(String pMessagingURL) {
		this.mMessagingURL = pMessagingURL;
	}

	public String getDataBalURL() {
		return mDataBalURL;
	}

	public void setDataBalURL(String pDataBalURL) {
		this.mDataBalURL = pDataBalURL;
	}

	public int getDaysElapsed() {
		return mDaysElapsed;
	}

	public void setDaysElapsed(int pDaysElapsed) {
		this.mDaysElapsed = pDaysElapsed;
	}

	public String getServiceProvider() {
		return serviceProvider;
	}

	public void setServiceProvider(String pServiceProvider) {
		serviceProvider = pServiceProvider;
	}

	public String getAmountLastPaid() {
		return amountLastPaid;
	}

	public void setAmountLastPaid(String pAmountLastPaid) {
		amountLastPaid = pAmountLastPaid;
	}

	public String getDateLastPaid() {
		return dateLastPaid;
	}

	public void setDateLastPaid(String pDateLastPaid) {
		dateLastPaid = pDateLastPaid;
	}

	public String getDebitOrderDate() {
		return debitOrderDate;
	}

	public void setDebitOrderDate(String pDebitOrderDate) {
		debitOrderDate = pDebitOrderDate;
	}
}
