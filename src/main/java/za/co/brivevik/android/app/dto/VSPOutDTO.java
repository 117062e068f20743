/*
 * Jackson fills the arrays through the setters named by @JsonProperty, while the @JsonIgnore
 * getters keep the single-message views out of serialisation. Subclasses add their payload fields
 * beside these.
 */
package za.co.brivevik.android.app.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The envelope every service answer carries:
 * {"surveyUrl":..,"userMessages":[..],"successfull":..,"messages":[..]}.
 * The JSON holds message arrays, while the screens read one message (getMessages().getMessage()):
 * the getters hand back the first message, or an empty one when there is none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VSPOutDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String surveyUrl;
	private boolean successfull;
	@JsonProperty("messages")
	private VSPMessage[] messages;
	@JsonProperty("userMessages")
	private VSPMessage[] userMessages;

	public VSPOutDTO() {
	}

	public String getSurveyUrl() {
		return surveyUrl;
	}

	public void setSurveyUrl(String pSurveyUrl) {
		surveyUrl = pSurveyUrl;
	}

	public boolean isSuccessfull() {
		return successfull;
	}

	public void setSuccessfull(boolean pSuccessfull) {
		successfull = pSuccessfull;
	}

	/**
	 * For "messages":[] or a missing field this returns a fresh empty VSPMessage, so callers can
	 * chain getMessage() without a null check.
	 */
	@JsonIgnore
	public VSPMessage getMessages() {
		return first(messages);
	}

	public void setMessages(VSPMessage[] pMessages) {
		messages = pMessages;
	}

	@JsonIgnore
	public VSPMessage getUserMessages() {
		return first(userMessages);
	}

	public void setUserMessages(VSPMessage[] pUserMessages) {
		userMessages = pUserMessages;
	}

	/**
	 * Only the first element is used: for [a, b] the result is a. A null first element also yields
	 * a new empty message rather than falling back to b.
	 */
	private static VSPMessage first(VSPMessage[] pMessages) {
		return pMessages != null && pMessages.length > 0 && pMessages[0] != null ? pMessages[0] : new VSPMessage();
	}
}
