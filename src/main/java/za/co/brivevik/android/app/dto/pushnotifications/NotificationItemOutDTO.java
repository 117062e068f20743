/*
 * A Serializable holder for the message text and completed date of one notification, filled by
 * Jackson with unknown fields skipped.
 */
package za.co.brivevik.android.app.dto.pushnotifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One push message of the notification inbox: its text and when it was completed.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class NotificationItemOutDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;
	// Kept as the text the service sent; nothing here parses it as a date.
	private String completedDate;

	public String getMessage() {
		return message;
	}

	public void setMessage(String pMessage) {
		this.message = pMessage;
	}

	public String getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(String pCompletedDate) {
		this.completedDate = pCompletedDate;
	}
}
