package za.co.brivevik.android.app.dto.pushnotifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Response DTO for Push Notifications
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class PushNotificationOutDTO extends VSPOutDTO {
	
	private static final long serialVersionUID = 1L;
	
	// False when the key is missing from the response.
	private boolean lastPage;
	private String optInStatus;
	// The elements are untyped, so Jackson fills them with maps, lists, strings, numbers or
	// booleans as the JSON holds. Callers must cast them.
	private Object[] menu;
	
	
	/**
	 * @return the menu
	 */
	public Object[] getMenu() {
		return menu;
	}

	/**
	 * @param pMenu the menu to set
	 */
	public void setMenu(Object[] pMenu) {
		this.menu = pMenu;
	}

	/**
	 * @return the optInStatus
	 */
	public String getOptInStatus() {
		return optInStatus;
	}

	/**
	 * @param pOptInStatus the optInStatus to set
	 */
	public void setOptInStatus(String pOptInStatus) {
		this.optInStatus = pOptInStatus;
	}
	
	/**
	 * @return the lastPage
	 */
	public boolean isLastPage() {
		return lastPage;
	}

	/**
	 * @param pLastPage the lastPage to set
	 */
	public void setLastPage(boolean pLastPage) {
		this.lastPage = pLastPage;
	}

}
