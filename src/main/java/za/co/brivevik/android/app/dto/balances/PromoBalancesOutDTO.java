/*
 * Holds a promotional balance response bound from JSON by Jackson. It carries a total remaining
 * figure as text, an entry count, the service type in two forms, and a list of PromoBalancesBean
 * entries. Because of the class annotation, keys in the input with no matching property are
 * skipped instead of stopping the binding.
 */
package za.co.brivevik.android.app.dto.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoBalancesOutDTO extends VSPOutDTO{

	private static final long serialVersionUID = 1L;
	private String totalBundleRemaining;
	/**
	 * Starts at 0, as any int field would. Nothing here ties it to the size of promoBalancesBean,
	 * so the two are set separately and can differ.
	 */
	private int amountOfPromoBalanceBean = 0;
	private String serviceType;
	private String serviceTypeString;
	private List<PromoBalancesBean> promoBalancesBean;
	
	public String getTotalBundleRemaining() {
		return totalBundleRemaining;
	}
	public void setTotalBundleRemaining(String totalBundleRemaining) {
		this.totalBundleRemaining = totalBundleRemaining;
	}
	
	public int getAmountOfPromoBalanceBean() {
		return amountOfPromoBalanceBean;
	}
	public void setAmountOfPromoBalanceBean(int amountOfPromoBalanceBean) {
		this.amountOfPromoBalanceBean = amountOfPromoBalanceBean;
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
	/**
	 * Returns the stored list itself, not a copy. It stays null unless a setter or the binder
	 * supplied one.
	 */
	public List<PromoBalancesBean> getPromoBalancesBean() {
		return promoBalancesBean;
	}
	public void setPromoBalancesBean(List<PromoBalancesBean> promoBalancesBean) {
		this.promoBalancesBean = promoBalancesBean;
	}
	
}
