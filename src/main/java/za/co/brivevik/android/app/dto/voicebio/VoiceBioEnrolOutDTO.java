/*
 * Adds one boolean decision to the base status and description. As a primitive, it reads false
 * when the JSON has no decision key.
 */
package za.co.brivevik.android.app.dto.voicebio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VoiceBioEnrolOutDTO extends BaseVoiceBioOutDTO {
    private static final long serialVersionUID = 1L;
    private boolean mDecision;

    public boolean isDecision() {
        return mDecision;
    }

    public void setDecision(boolean pDecision) {
        mDecision = pDecision;
    }
}
