package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Header plus a list of price plans. FreeChangeOutDTO has the same fields but is a separate type,
 * so a change here does not carry over.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangePricePlanOutDTO extends VSPOutDTO {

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
	 * @param pricePlanHeader
	 *            the pricePlanHeader to set
	 */
	public void setPricePlanHeader(String pricePlanHeader) {
		this.pricePlanHeader = pricePlanHeader;
	}

	/**
	 * @return the pricePlans
	 */
	public List<PricePlanBean> getPricePlans() {
		return pricePlans;
	}

	/**
	 * @param pricePlans
	 *            the pricePlans to set
	 */
	public void setPricePlans(List<PricePlanBean> pricePlans) {
		this.pricePlans = pricePlans;
	}

}
