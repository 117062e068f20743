/*
 * Holds one account's balance response as separate lists per category (data, free minutes, MMS,
 * SMS, services, promo and Wi-Fi), each paired with an int count. Most categories also have a
 * TotalBean list, and message, airtime and smart plan balance are plain text fields. No field here
 * is derived from another. A count is only what its setter last received, starting at 0, so
 * whoever fills a list must also set its count. Lists are stored and returned as the same
 * references, so changes made through a getter's result show up in this object.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Jackson skips JSON properties that have no matching member here instead of failing, so extra
 * properties in the input still bind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountBalancesOutDTO extends VSPOutDTO {

	/**
	 * Keep this id unchanged while earlier serialized forms of this class must still read back.
	 */
	private static final long serialVersionUID = 1L;
	

	/**
	 * Null until a setter or binding supplies it, and an empty list is a different state from
	 * null, so readers should handle both.
	 */
	private List<DataBalancesOutDTO> dataBalancesOutDTO;
	/**
	 * Kept apart from dataBalancesOutDTO and starts at 0, so a list of 3 entries whose count
	 * setter was never called still reports 0.
	 */
	private int amountOfDataBalances = 0;
	private List<FreeMinuteBalancesOutDTO> freeMinuteBalancesOutDTO;
	/**
	 * Same pattern as amountOfDataBalances: set separately from its list and 0 until then.
	 */
	private int amountOfFreeMinuteBalances = 0;
	private List<MmsBalancesOutDTO> mmsBalancesOutDTO;
	private int amountOfMMSBalances = 0;
	private List<SmsBalancesOutDTO> smsBalancesOutDTO;
	private int amountOfSMSBalances = 0;
	private List<ServicesBalancesOutDTO> serviceBalancesOutDTO;
	private int amountOfServicesBalances = 0;
	private String message;

	/**
	 * Totals lists exist for SMS, MMS, data, free minutes, services and promo but not Wi-Fi, and
	 * none is computed from its balance list here.
	 */
	private List<TotalBean> smsTotalBean;
	private List<TotalBean> mmsTotalBean;
	private List<TotalBean> dataTotalBean;
	private List<TotalBean> freeminutesTotalBean;


	private List<PromoBalancesOutDTO> promoBalancesOutDTO;
	/**
	 * Defaults to 0 like the other counts and changes only through setAmountOfPromoBalances.
	 */
	private int amountOfPromoBalances = 0;

	private List<TotalBean> serviceBalanceTotalBean;
	private List<TotalBean> promoBalanceTotalBean;
	
	/**
	 * Wi-Fi has a list and a count but no totals list, unlike most other categories.
	 */
	private List<WifiBalancesOutDTO> wifiBalancesOutDTO;
	
	private int amountOfWifiBalances = 0;
	
	/**
	 * Stored as text exactly as given; no number parsing or formatting happens here.
	 */
	private String airtimeBalance;
	
	
	public String getAirtimeBalance() {
		return airtimeBalance;
	}

	public void setAirtimeBalance(String pAirtimeBalance) {
		airtimeBalance = pAirtimeBalance;
	}

	/**
	 * Also plain text like airtimeBalance; declaring it among the methods has no effect on how it
	 * is read.
	 */
	private String smartPlanBalance;
	
	public String getSmartPlanBalance() {
		return smartPlanBalance;
	}

	public void setSmartPlanBalance(String pSmartPlanBalance) {
		smartPlanBalance = pSmartPlanBalance;
	}

	/**
	 * Returns the stored list itself, which may be null, so a caller that edits it edits this
	 * object.
	 */
	public List<DataBalancesOutDTO> getDataBalancesOutDTO() {
		return dataBalancesOutDTO;
	}

	/**
	 * Stores the caller's list reference and leaves amountOfDataBalances unchanged, so set both
	 * together.
	 */
	public void setDataBalancesOutDTO(List<DataBalancesOutDTO> dataBalancesOutDTO) {
		this.dataBalancesOutDTO = dataBalancesOutDTO;
	}

	public int getAmountOfDataBalances() {
		return amountOfDataBalances;
	}

	public void setAmountOfDataBalances(int amountOfDataBalances) {
		this.amountOfDataBalances = amountOfDataBalances;
	}

	public List<FreeMinuteBalancesOutDTO> getFreeMinuteBalancesOutDTO() {
		return freeMinuteBalancesOutDTO;
	}

	public void setFreeMinuteBalancesOutDTO(List<FreeMinuteBalancesOutDTO> freeMinuteBalancesOutDTO) {
		this.freeMinuteBalancesOutDTO = freeMinuteBalancesOutDTO;
	}

	public int getAmountOfFreeMinuteBalances() {
		return amountOfFreeMinuteBalances;
	}

	public void setAmountOfFreeMinuteBalances(int amountOfFreeMinuteBalances) {
		this.amountOfFreeMinuteBalances = amountOfFreeMinuteBalances;
	}

	public List<MmsBalancesOutDTO> getMmsBalancesOutDTO() {
		return mmsBalancesOutDTO;
	}

	public void setMmsBalancesOutDTO(List<MmsBalancesOutDTO> mmsBalancesOutDTO) {
		this.mmsBalancesOutDTO = mmsBalancesOutDTO;
	}

	public int getAmountOfMMSBalances() {
		return amountOfMMSBalances;
	}

	public void setAmountOfMMSBalances(int amountOfMMSBalances) {
		this.amountOfMMSBalances = amountOfMMSBalances;
	}
	public List<SmsBalancesOutDTO> getSmsBalancesOutDTO() {
		return smsBalancesOutDTO;
	}

	public void setSmsBalancesOutDTO(List<SmsBalancesOutDTO> smsBalancesOutDTO) {
		this.smsBalancesOutDTO = smsBalancesOutDTO;
	}

	public int getAmountOfSMSBalances() {
		return amountOfSMSBalances;
	}

	public void setAmountOfSMSBalances(int amountOfSMSBalances) {
		this.amountOfSMSBalances = amountOfSMSBalances;
	}
	
	public List<ServicesBalancesOutDTO> getServiceBalancesOutDTO(){
		return serviceBalancesOutDTO;
	}
	
	public void setServiceBalancesOutDTO(List<ServicesBalancesOutDTO> serviceBalancesOutDTO) {
		this.serviceBalancesOutDTO = serviceBalancesOutDTO;
	}
	
	public int getAmountOfServicesBalances() {
		return amountOfServicesBalances;
	}
	
	public void setAmountOfServicesBalances(int amountOfServicesBalances) {
		this.amountOfServicesBalances = amountOfServicesBalances;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<TotalBean> getSmsTotalBean() {
		return smsTotalBean;
	}

	public void setSmsTotalBean(List<TotalBean> smsTotalBean) {
		this.smsTotalBean = smsTotalBean;
	}

	public List<TotalBean> getMmsTotalBean() {
		return mmsTotalBean;
	}

	public void setMmsTotalBean(List<TotalBean> mmsTotalBean) {
		this.mmsTotalBean = mmsTotalBean;
	}

	public List<TotalBean> getDataTotalBean() {
		return dataTotalBean;
	}

	public void setDataTotalBean(List<TotalBean> dataTotalBean) {
		this.dataTotalBean = dataTotalBean;
	}

	public List<TotalBean> getFreeminutesTotalBean() {
		return freeminutesTotalBean;
	}

	public void setFreeminutesTotalBean(List<TotalBean> freeminutesTotalBean) {
		this.freeminutesTotalBean = freeminutesTotalBean;
	}

	public int getAmountOfPromoBalances() {
		return amountOfPromoBalances;
	}

	public void setAmountOfPromoBalances(int amountOfPromoBalances) {
		this.amountOfPromoBalances = amountOfPromoBalances;
	}

	public List<PromoBalancesOutDTO> getPromoBalancesOutDTO() {
		return promoBalancesOutDTO;
	}

	public void setPromoBalancesOutDTO(List<PromoBalancesOutDTO> promoBalancesOutDTO) {
		this.promoBalancesOutDTO = promoBalancesOutDTO;
	}

	public List<TotalBean> getServiceBalanceTotalBean() {
		return serviceBalanceTotalBean;
	}

	public void setServiceBalanceTotalBean(List<TotalBean> pServiceBalanceTotalBean) {
		serviceBalanceTotalBean = pServiceBalanceTotalBean;
	}

	public List<TotalBean> getPromoBalanceTotalBean() {
		return promoBalanceTotalBean;
	}

	public void setPromoBalanceTotalBean(List<TotalBean> pPromoBalanceTotalBean) {
		promoBalanceTotalBean = pPromoBalanceTotalBean;
	}

	public List<WifiBalancesOutDTO> getWifiBalancesOutDTO() {
		return wifiBalancesOutDTO;
	}

	public void setWifiBalancesOutDTO(List<WifiBalancesOutDTO> pWifiBalancesOutDTO) {
		wifiBalancesOutDTO = pWifiBalancesOutDTO;
	}

	public int getAmountOfWifiBalances() {
		return amountOfWifiBalances;
	}

	public void setAmountOfWifiBalances(int pAmountOfWifiBalances) {
		amountOfWifiBalances = pAmountOfWifiBalances;
	}

	

}
