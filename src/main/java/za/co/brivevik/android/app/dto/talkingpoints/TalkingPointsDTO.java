/*
 * Holds a talking points balance, a message and the offered redemption options, read by Jackson
 * with unknown properties ignored.
 */
package za.co.brivevik.android.app.dto.talkingpoints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown=true)
public class TalkingPointsDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;
	
	private String talkingPoints;
	
	/**
	 * Filled from a JSON array with one TalkingPointsOptionsBean per element, and each element
	 * displays as its redemption description through toString. The field is null, not empty, when
	 * the JSON omits it.
	 */
	private TalkingPointsOptionsBean[] redemptionOptionsBean;
	
	private String talkingPointsMessage;

	/**
	 * @return the talkingPoints
	 */
	public String getTalkingPoints() {
		return talkingPoints;
	}

	/**
	 * @param pTalkingPoints the talkingPoints to set
	 */
	public void setTalkingPoints(String pTalkingPoints) {
		this.talkingPoints = pTalkingPoints;
	}

	/**
	 * @return the redemptionOptionsBean
	 */
	public TalkingPointsOptionsBean[] getRedemptionOptionsBean() {
		// Returns the stored array itself, so changes a caller makes to its elements show up here.
		return redemptionOptionsBean;
	}

	/**
	 * @param pRedemptionOptionsBean the redemptionOptionsBean to set
	 */
	public void setRedemptionOptionsBean(TalkingPointsOptionsBean[] pRedemptionOptionsBean) {
		this.redemptionOptionsBean = pRedemptionOptionsBean;
	}

	public String getTalkingPointsMessage() {
		return talkingPointsMessage;
	}

	public void setTalkingPointsMessage(String pTalkingPointsMessage) {
		this.talkingPointsMessage = pTalkingPointsMessage;
	}
}
