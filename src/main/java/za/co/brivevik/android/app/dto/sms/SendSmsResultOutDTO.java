/*
 * Holds the reply to an SMS send as Jackson reads it, with unknown JSON properties ignored.
 */
package za.co.brivevik.android.app.dto.sms;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SendSmsResultOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

	private String remainingSmsMessage;

	/**
	 * Kept as text, not a number, so callers must parse it before comparing or counting; it is
	 * null when absent.
	 */
	private String remainingSms;

	public String getRemainingSmsMessage() {
		return remainingSmsMessage;
	}

	public void setRemainingSmsMessage(String pRemainingSmsMessage) {
		remainingSmsMessage = pRemainingSmsMessage;
	}

	public String getRemainingSms() {
		return remainingSms;
	}

	public void setRemainingSms(String pRemainingSms) {
		remainingSms = pRemainingSms;
	}
}
