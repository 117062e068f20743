/*
 * Holds one account-balance result: five per-category counts, a message, arrays of per-service
 * SMS, MMS, data and free-minute results, an airtime value, and four TotalBean arrays beside those
 * detail arrays. Each accessor reads or writes only its own field, so calls can come in any order.
 * Unset fields keep Java defaults: 0 for the counts and null for the message, the arrays and the
 * airtime value. Nothing here links a count to the length of an array, so whoever fills the object
 * must set both.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class AccountBalancesOutDTO extends VSPOutDTO {
	
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Counts airtime balances even though airtimeBalancesOutDTO is a single Object rather than an
	 * array, so no code here derives this number.
	 */
	private int amountOfAirtimeBalances;
	private int amountOfDataBalances;
	private int amountOfFreeMinuteBalances;
	private int amountOfMMSBalances;
	private int amountOfSMSBalances;
	private String message;
	/**
	 * Each element is a FreeMinuteBalancesOutDTO that holds its own FreeMinutesBalancesBean array,
	 * so the detail nests two levels below this object.
	 */
	private FreeMinuteBalancesOutDTO[] freeMinuteBalancesOutDTO;
	private SmsBalancesOutDTO[] smsBalancesOutDTO;
	private DataBalancesOutDTO[] dataBalancesOutDTO;
	private MmsBalancesOutDTO[] mmsBalancesOutDTO;
	/**
	 * Typed as Object, so the setter accepts any value, and readers must check the type and cast
	 * before use.
	 */
	private Object airtimeBalancesOutDTO;
	/**
	 * The SMS summary rows; no code relates the length or order of this array to
	 * smsBalancesOutDTO.
	 */
	private TotalBean[] smsTotalBean;
    private TotalBean[] mmsTotalBean;
    private TotalBean[] dataTotalBean;
    private TotalBean[] freeminutesTotalBean;
	
	public int getAmountOfAirtimeBalances() {
		return amountOfAirtimeBalances;
	}
	public void setAmountOfAirtimeBalances(int pAmountOfAirtimeBalances) {
		this.amountOfAirtimeBalances = pAmountOfAirtimeBalances;
	}
	public int getAmountOfDataBalances() {
		return amountOfDataBalances;
	}
	public void setAmountOfDataBalances(int pAmountOfDataBalances) {
		this.amountOfDataBalances = pAmountOfDataBalances;
	}
	public int getAmountOfFreeMinuteBalances() {
		return amountOfFreeMinuteBalances;
	}
	public void setAmountOfFreeMinuteBalances(int pAmountOfFreeMinuteBalances) {
		this.amountOfFreeMinuteBalances = pAmountOfFreeMinuteBalances;
	}
	public int getAmountOfMMSBalances() {
		return amountOfMMSBalances;
	}
	public void setAmountOfMMSBalances(int pAmountOfMMSBalances) {
		this.amountOfMMSBalances = pAmountOfMMSBalances;
	}
	public int getAmountOfSMSBalances() {
		return amountOfSMSBalances;
	}
	public void setAmountOfSMSBalances(int pAmountOfSMSBalances) {
		this.amountOfSMSBalances = pAmountOfSMSBalances;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String pMessage) {
		this.message = pMessage;
	}
	/**
	 * The array getters return the stored array itself, not a copy, so changing an element through
	 * the result changes this object too.
	 */
	public FreeMinuteBalancesOutDTO[] getFreeMinuteBalancesOutDTO() {
		return freeMinuteBalancesOutDTO;
	}
	public void setFreeMinuteBalancesOutDTO(
			FreeMinuteBalancesOutDTO[] pFreeMinuteBalancesOutDTO) {
		this.freeMinuteBalancesOutDTO = pFreeMinuteBalancesOutDTO;
	}
	public SmsBalancesOutDTO[] getSmsBalancesOutDTO() {
		return smsBalancesOutDTO;
	}
	public void setSmsBalancesOutDTO(SmsBalancesOutDTO[] pSmsBalancesOutDTO) {
		this.smsBalancesOutDTO = pSmsBalancesOutDTO;
	}
	public DataBalancesOutDTO[] getDataBalancesOutDTO() {
		return dataBalancesOutDTO;
	}
	public void setDataBalancesOutDTO(DataBalancesOutDTO[] pDataBalancesOutDTO) {
		this.dataBalancesOutDTO = pDataBalancesOutDTO;
	}
	/**
	 * Returns the stored reference unchanged; it is null until setAirtimeBalancesOutDTO is called.
	 */
	public Object getAirtimeBalancesOutDTO() {
		return airtimeBalancesOutDTO;
	}
	public void setAirtimeBalancesOutDTO(Object pAirtimeBalancesOutDTO) {
		this.airtimeBalancesOutDTO = pAirtimeBalancesOutDTO;
	}
	public MmsBalancesOutDTO[] getMmsBalancesOutDTO() {
		return mmsBalancesOutDTO;
	}
	public void setMmsBalancesOutDTO(MmsBalancesOutDTO[] pMmsBalancesOutDTO) {
		this.mmsBalancesOutDTO = pMmsBalancesOutDTO;
	}
    public TotalBean[] getSmsTotalBean() {
        return smsTotalBean;
    }
    public void setSmsTotalBean(TotalBean[] smsTotalBean) {
        this.smsTotalBean = smsTotalBean;
    }
    public TotalBean[] getMmsTotalBean() {
        return mmsTotalBean;
    }
    public void setMmsTotalBean(TotalBean[] mmsTotalBean) {
        this.mmsTotalBean = mmsTotalBean;
    }
    public TotalBean[] getDataTotalBean() {
        return dataTotalBean;
    }
    public void setDataTotalBean(TotalBean[] dataTotalBean) {
        this.dataTotalBean = dataTotalBean;
    }
    public TotalBean[] getFreeminutesTotalBean() {
        return freeminutesTotalBean;
    }
    public void setFreeminutesTotalBean(TotalBean[] freeminutesTotalBean) {
        this.freeminutesTotalBean = freeminutesTotalBean;
    }

}
