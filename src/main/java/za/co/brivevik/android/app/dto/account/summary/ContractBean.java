/*
 * Holds a contract account's usage and billing figures: SMS, MMS, minutes and data used, usage
 * percentages, bundle descriptions, balances, link strings and payment details. The no-argument
 * constructor records the current date, the localised month name, the day of month and the month's
 * length once, when the bean is created. Every other field is filled only through its setter.
 * Several getter and setter pairs carry Jackson @JsonProperty names, so their JSON keys stay fixed
 * whatever the Java method names are.
 */
package za.co.brivevik.android.app.dto.account.summary;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class ContractBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Date mCurrentDate;
	private String mMonth;
	private int mCurrentDay;
	private int mLastDayOfMonth;
	
	/**
	 * Counts are ints that default to 0, so an unset count reads the same as zero usage.
	 */
	private int mSMSUsed; 
	
	private int mSMSTotal; 
	
	/**
	 * Minutes are kept as strings, so no arithmetic is done on them in this class.
	 */
	private String mUsedMinutes; 

	private String mFreeMinutes;
	private String mMsisdn;
	private String mSVSSent;
	
	private String mFrBalance;
	/**
	 * This is a long, while mFrBalance is a string; the two are set separately and never combined
	 * here.
	 */
	private long mIntBalance; 
	
	private int mMMSSent;
	
	private Date mNextUpgradeDate;
	
	private String mRicaStatus; 
	
	/**
	 * Data amounts start null because this constructor creates no ByteUnit, unlike PrepaidBean's
	 * mDataRemaining.
	 */
	private ByteUnit mDataUsed;
	
	private ByteUnit mDataTotal; 
	
	/**
	 * Percentages are plain ints with no range check; nothing here limits them to 0 to 100.
	 */
	private int mPerMinutesUsed;
	private int mPerSMSUsed;
	private int mPerDataUsed; 
	
	private String mPackageDescr;
	
	private String mSmsBundle;
	private String mDataBundle;
	
	private String mFullName;
	private double mBalAmount;
	
	private String mFreeMinURL;
	private String mMessagingURL;
	private String mDataBalURL;
	
	private int mDaysElapsed;
	
	private Date mExpiryDate;
	private String serviceProvider;
	private String amountLastPaid;
	private String dateLastPaid;
	/**
	 * Stored as a long, whereas PrepaidBean keeps a field of the same name as a string.
	 */
	private long debitOrderDate;
	
	
	/**
	 * The calendar values are captured once and never refreshed, so a bean kept past midnight or
	 * past month end still reports its creation day; only the setters change them.
	 */
	public ContractBean(){
		
		// getInstance uses the default time zone and locale, so the day and month follow the
		// device settings.
		Calendar vCalendar = Calendar.getInstance();
			
		// Month names come from the default locale, so mMonth holds localised text rather than a
		// fixed English name.
		DateFormatSymbols df = new DateFormatSymbols();

		mCurrentDate = vCalendar.getTime();
		
		// Calendar.MONTH is zero-based, like the index of getMonths(); in March MONTH is 2, and
		// the lookup returns the third name.
		mMonth = df.getMonths()[vCalendar.get(Calendar.MONTH)];
		
		mCurrentDay = vCalendar.get(Calendar.DAY_OF_MONTH);
		
		// getActualMaximum gives the real length of the current month: 31 in January, 28 or 29 in
		// February depending on the leap year, and 30 in April.
		mLastDayOfMonth = vCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
	
	}
	
	/**
	 * Returns the stored Date object itself, so a caller that mutates it changes this bean's
	 * value.
	 */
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

	/**
	 * Annotating both the getter and the setter keeps the key "smsused" for writing and for
	 * reading alike.
	 */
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

	public String getUsedMinutes() {
		return mUsedMinutes;
	}

	public void setUsedMinutes(String pUsedMinutes) {
		this.mUsedMinutes = pUsedMinutes;
	}

	public String getFreeMinutes() {
		return mFreeMinutes;
	}

	public void setFreeMinutes(String pFreeMinutes) {
		this.mFreeMinutes = pFreeMinutes;
	}

	@JsonProperty("svssent")
	public String getSVSSent() {
		return mSVSSent;
	}

	@JsonProperty("svssent")
	public void setSVSSent(String pSVSSent) {
		this.mSVSSent = pSVSSent;
	}

	@JsonProperty("mmssent")
	public int getMMSSent() {
		return mMMSSent;
	}

	@JsonProperty("mmssent")
	public void setMMSSent(int pMMSSent) {
		this.mMMSSent = pMMSSent;
	}

	public Date getNextUpgradeDate() {
		return mNextUpgradeDate;
	}

	public void setNextUpgradeDate(Date pNextUpgradeDate) {
		this.mNextUpgradeDate = pNextUpgradeDate;
	}

	public String getRicaStatus() {
		return mRicaStatus;
	}

	public void setRicaStatus(String pRicaStatus) {
		this.mRicaStatus = pRicaStatus;
	}

	/**
	 * Replaces only the date stamped by the constructor; the month name, the day and the month
	 * length keep their creation-time values.
	 */
	public void setCurrentDate(Date pCurrentDate) {
		this.mCurrentDate = pCurrentDate;
	}

	public ByteUnit getDataUsed() {
		return mDataUsed;
	}

	public void setDataUsed(ByteUnit pDataUsed) {
		this.mDataUsed = pDataUsed;
	}

	public ByteUnit getDataTotal() {
		return mDataTotal;
	}

	public void setDataTotal(ByteUnit pDataTotal) {
		this.mDataTotal = pDataTotal;
	}

	public int getPerMinutesUsed() {
		return mPerMinutesUsed;
	}

	public void setPerMinutesUsed(int pPerMinutesUsed) {
		this.mPerMinutesUsed = pPerMinutesUsed;
	}

	public int getPerSMSUsed() {
		return mPerSMSUsed;
	}

	public void setPerSMSUsed(int pPerSMSUsed) {
		this.mPerSMSUsed = pPerSMSUsed;
	}

	public int getPerDataUsed() {
		return mPerDataUsed;
	}

	public void setPerDataUsed(int pPerDataUsed) {
		this.mPerDataUsed = pPerDataUsed;
	}

	public String getPackageDescr() {
		return mPackageDescr;
	}

	public void setPackageDescr(String pPackageDescr) {
		this.mPackageDescr = pPackageDescr;
	}

	public String getSmsBundle() {
		return mSmsBundle;
	}

	public void setSmsBundle(String pSmsBundle) {
		this.mSmsBundle = pSmsBundle;
	}

	public String getDataBundle() {
		return mDataBundle;
	}

	public void setDataBundle(String pDataBundle) {
		this.mDataBundle = pDataBundle;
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

	public void setMessagingURL(String pMessagingURL) {
		this.mMessagingURL = pMessagingURL;
	}

	public String getDataBalURL() {
		return mDataBalURL;
	}

	public void setDataBalURL(String pDataBalURL) {
		this.mDataBalURL = pDataBalURL;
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

	/**
	 * A double amount, held separately from the long and string balance fields.
	 */
	public double getBalAmount() {
		return mBalAmount;
	}

	public void setBalAmount(double pBalAmount) {
		this.mBalAmount = pBalAmount;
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
	
	public int getDaysElapsed() {
		return mDaysElapsed;
	}

	public void setDaysElapsed(int pDaysElapsed) {
		this.mDaysElapsed = pDaysElapsed;
	}

	public Date getExpiryDate() {
		return mExpiryDate;
	}

	public void setExpiryDate(Date pExpiryDate) {
		this.mExpiryDate = pExpiryDate;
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

	public long getDebitOrderDate() {
		return debitOrderDate;
	}

	public void setDebitOrderDate(long pDebitOrderDate) {
		debitOrderDate = pDebitOrderDate;
	}
	
}
