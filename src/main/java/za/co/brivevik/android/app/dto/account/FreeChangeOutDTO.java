package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Same fields and JSON keys as ChangePricePlanOutDTO but a separate type; changes to one are not
 * made to the other.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeChangeOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;
	private String pricePlanHeader;
	/**
	 * Null when absent; the setter keeps the caller's list rather than copying it.
	 */
	private List<PricePlanBean> pricePlans;

	/**
	 * @return the pricePlanHeader
	 */
	public String getPricePlanHeader() {
		return pricePlanHeader;
	}

	/**
	 * @param pPricePlanHeader
	 *            the pricePlanHeader to set
	 */
	public void setPricePlanHeader(String pPricePlanHeader) {
		this.pricePlanHeader = pPricePlanHeader;
	}

	/**
	 * @return the pricePlans
	 */
	public List<PricePlanBean> getPricePlans() {
		return pricePlans;
	}

	/**
	 * @param pPricePlans
	 *            the pricePlans to set
	 */
	public void setPricePlans(List<PricePlanBean> pPricePlans) {
		this.pricePlans = pPricePlans;
	}

}
