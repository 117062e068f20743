/*
 * Carries the balance response with room for a prepaid bean, a contract bean and a promotional
 * balance string side by side. It only stores what its setters receive, so each part stays null
 * until set.
 */
package za.co.brivevik.android.app.dto.account.summary;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * 
 * Encapsulates the response for the Balance Request
 *
 */
public class ExtendedAccountSummaryOutDTO extends VSPOutDTO {

	/**
	 * Declares the serial version UID.
	 */
	private static final long serialVersionUID = 1L;

    private PrepaidBean prepaidBean;
    
    private ContractBean contractBean; 
    
    /**
     * Kept as a string, unlike the numeric balance fields inside the beans.
     */
    private String promotionalBalance;

	public PrepaidBean getPrepaidBean() {
		return prepaidBean;
	}

	public void setPrepaidBean(PrepaidBean prepaidBean) {
		this.prepaidBean = prepaidBean;
	}

	public ContractBean getContractBean() {
		return contractBean;
	}

	public void setContractBean(ContractBean contractBean) {
		this.contractBean = contractBean;
	}

	public String getPromotionalBalance() {
		return promotionalBalance;
	}

	public void setPromotionalBalance(String pPromotionalBalance) {
		this.promotionalBalance = pPromotionalBalance;
	}

}
