/*
 * Adds a decision reason string to the base status fields, bound from the JSON key decisionReason.
 * It stays null when that key is absent.
 */
package za.co.brivevik.android.app.dto.voicebio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VoiceBioTrainedOutDTO extends BaseVoiceBioOutDTO {
    private static final long serialVersionUID = 1L;

    private String mDecisionReason;

    public String getDecisionReason() {
        return mDecisionReason;
    }

    public void setDecisionReason(String pDecisionReason) {
        this.mDecisionReason = pDecisionReason;
    }
}
