/*
 * Wraps a services balance response: a total remaining text, an entry count, the service type in
 * two forms, and a list of ServicesBalancesBean entries. All of it is bound from JSON, and unknown
 * keys are skipped.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServicesBalancesOutDTO extends VSPOutDTO{
	private static final long serialVersionUID = 1L;
	private String totalBundleRemaining;
	/**
	 * Explicitly starts at 0. It is bound apart from the list and can differ from the list's size.
	 */
	private int amountOfServicesBalanceBean = 0;
	private String serviceType;
	private String serviceTypeString;
	private List<ServicesBalancesBean> serviceBalancesBean;
	
	public String getTotalBundleRemaining() {
		return totalBundleRemaining;
	}
	public void setTotalBundleRemaining(String totalBundleRemaining) {
		this.totalBundleRemaining = totalBundleRemaining;
	}
	public int getAmountOfServicesBalanceBean() {
		return amountOfServicesBalanceBean;
	}
	public void setAmountOfServicesBalanceBean(int amountOfServicesBalanceBean) {
		this.amountOfServicesBalanceBean = amountOfServicesBalanceBean;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getServiceTypeString() {
		return serviceTypeString;
	}
	public void setServiceTypeString(String serviceTypeString) {
		this.serviceTypeString = serviceTypeString;
	}
	public List<ServicesBalancesBean> getServiceBalancesBean() {
		return serviceBalancesBean;
	}
	/**
	 * Jackson binds this from the key serviceBalancesBean, spelled as in the setter name and not
	 * as the element class name ServicesBalancesBean.
	 */
	public void setServiceBalancesBean(
			List<ServicesBalancesBean> serviceBalancesBean) {
		this.serviceBalancesBean = serviceBalancesBean;
	}
	
}
