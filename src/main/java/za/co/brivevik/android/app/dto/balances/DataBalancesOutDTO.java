/*
 * Groups data balance entries for one service type. It holds an array of DataBalancesBean with a
 * separate int count, serviceType and serviceTypeString text, and a bundle-remaining text. The
 * count and the array are set independently, so readers should not assume they agree.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataBalancesOutDTO extends VSPOutDTO{


	private static final long serialVersionUID = 1L;

	private String totalBundleRemaining;
	
	/**
	 * May be null, and its length is not tied to amountOfDataBalanceBean; for example, an array of
	 * 2 with the count never set still reports 0.
	 */
	private DataBalancesBean[] dataBalancesBean;
	
	private String serviceType;
	
	private String serviceTypeString;
	
	/**
	 * Has no initializer, so it holds the int default of 0 until setAmountOfDataBalanceBean is
	 * called.
	 */
	private int amountOfDataBalanceBean;

	public String getTotalBundleRemaining() {
		return totalBundleRemaining;
	}

	public void setTotalBundleRemaining(String pTotalBundleRemaining) {
		totalBundleRemaining = pTotalBundleRemaining;
	}

	public DataBalancesBean[] getDataBalancesBean() {
		return dataBalancesBean;
	}

	public void setDataBalancesBean(DataBalancesBean[] pDataBalancesBean) {
		dataBalancesBean = pDataBalancesBean;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String pServiceType) {
		serviceType = pServiceType;
	}

	public String getServiceTypeString() {
		return serviceTypeString;
	}

	public void setServiceTypeString(String pServiceTypeString) {
		serviceTypeString = pServiceTypeString;
	}

	public int getAmountOfDataBalanceBean() {
		return amountOfDataBalanceBean;
	}

	public void setAmountOfDataBalanceBean(int pAmountOfDataBalanceBean) {
		amountOfDataBalanceBean = pAmountOfDataBalanceBean;
	}


	

}
