/*
 * Groups the data bundle rows for one service: a DataBalancesBean array, a service type in two
 * string forms, a total remaining figure and a row count. Each instance is one element of
 * AccountBalancesOutDTO's data array.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class DataBalancesOutDTO extends VSPOutDTO {
	
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;
	private String totalBundleRemaining;
	private DataBalancesBean[] dataBalancesBean;
	private String serviceType;
	private String serviceTypeString;
	/**
	 * Set independently of dataBalancesBean; for example, a count of 2 with a null array is
	 * accepted, so a reader that bounds a loop by this value must not assume the array has that
	 * many elements.
	 */
	private int amountOfDataBalanceBean;

	public String getTotalBundleRemaining() {
		return totalBundleRemaining;
	}
	public void setTotalBundleRemaining(String pTotalBundleRemaining) {
		this.totalBundleRemaining = pTotalBundleRemaining;
	}
	public DataBalancesBean[] getDataBalancesBean() {
		return dataBalancesBean;
	}
	public void setDataBalancesBean(DataBalancesBean[] pDataBalancesBean) {
		this.dataBalancesBean = pDataBalancesBean;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String pServiceType) {
		this.serviceType = pServiceType;
	}
	public String getServiceTypeString() {
		return serviceTypeString;
	}
	public void setServiceTypeString(String pServiceTypeString) {
		this.serviceTypeString = pServiceTypeString;
	}
	public int getAmountOfDataBalanceBean() {
		return amountOfDataBalanceBean;
	}
	public void setAmountOfDataBalanceBean(int pAmountOfDataBalanceBean) {
		this.amountOfDataBalanceBean = pAmountOfDataBalanceBean;
	}

}
