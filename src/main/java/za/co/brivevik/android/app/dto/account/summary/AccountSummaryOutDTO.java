package za.co.brivevik.android.app.dto.account.summary;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * 
 * Encapsulates the response for the Balance Request
 *
 */
public class AccountSummaryOutDTO extends VSPOutDTO {

	/**
	 * Declares the serial version UID.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Nothing here supplies a default, so the summary bean stays null until the response sets it.
     */
    private SummaryBean summaryBean;

	public SummaryBean getSummaryBean() {
		return summaryBean;
	}

	public void setSummaryBean(SummaryBean summaryBean) {
		this.summaryBean = summaryBean;
	}

}
