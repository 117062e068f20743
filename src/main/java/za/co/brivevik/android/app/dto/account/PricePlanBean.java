package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * One price plan: its offer id, texts and line items. Unknown JSON properties are ignored and keys
 * follow the getter names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PricePlanBean extends VSPOutDTO {

	private static final long serialVersionUID = 1L;
	private String offerId;
	private String pricePlanName;
	private String pricePlanDescription;
	private String pricePlanBilling;
	/**
	 * Null when the JSON omits it; the setter keeps the caller's list, so later changes to that
	 * list show here.
	 */
	private List<PricePlanItemBean> pricePlanItems;

	/**
	 * @return the offerId
	 */
	public String getOfferId() {
		return offerId;
	}

	/**
	 * @param pOfferId
	 *            the offerId to set
	 */
	public void setOfferId(String pOfferId) {
		offerId = pOfferId;
	}

	/**
	 * @return the pricePlanName
	 */
	public String getPricePlanName() {
		return pricePlanName;
	}

	/**
	 * @param pPricePlanName
	 *            the pricePlanName to set
	 */
	public void setPricePlanName(String pPricePlanName) {
		pricePlanName = pPricePlanName;
	}

	/**
	 * @return the pricePlanDescription
	 */
	public String getPricePlanDescription() {
		return pricePlanDescription;
	}

	/**
	 * @param pPricePlanDescription
	 *            the pricePlanDescription to set
	 */
	public void setPricePlanDescription(String pPricePlanDescription) {
		pricePlanDescription = pPricePlanDescription;
	}

	/**
	 * @return the pricePlanBilling
	 */
	public String getPricePlanBilling() {
		return pricePlanBilling;
	}

	/**
	 * @param pPricePlanBilling
	 *            the pricePlanBilling to set
	 */
	public void setPricePlanBilling(String pPricePlanBilling) {
		pricePlanBilling = pPricePlanBilling;
	}

	/**
	 * @return the pricePlanItems
	 */
	public List<PricePlanItemBean> getPricePlanItems() {
		return pricePlanItems;
	}

	/**
	 * @param pPricePlanItems
	 *            the pricePlanItems to set
	 */
	public void setPricePlanItems(List<PricePlanItemBean> pPricePlanItems) {
		this.pricePlanItems = pPricePlanItems;
	}

	@Override
	public String toString() {
		// Anything that displays the plan through toString shows its name; returns null when no
		// name is set.
		return getPricePlanName();
	}

}
