package za.co.brivevik.android.app.dto.pushnotifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Response DTO for Push Notifications
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class NotificationsOutDTO extends VSPOutDTO {
	
	private static final long serialVersionUID = 1L;
	
	// False when the key is missing, so a response without it does not mark the last page.
	private boolean lastPage;
	
	// Null when the key is absent. It is returned without copying.
	private NotificationItemOutDTO[] pushMessages;

	/**
	 * @return the pushMessages
	 */
	public NotificationItemOutDTO[] getPushMessages() {
		return pushMessages;
	}

	/**
	 * @param pPushMessages the pushMessages to set
	 */
	public void setPushMessages(NotificationItemOutDTO[] pPushMessages) {
		this.pushMessages = pPushMessages;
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
