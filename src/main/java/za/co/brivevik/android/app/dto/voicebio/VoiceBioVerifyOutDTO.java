package za.co.brivevik.android.app.dto.voicebio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Adds one boolean decision to the base status fields. Being a primitive, it defaults to false
 * when the JSON omits the decision key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VoiceBioVerifyOutDTO extends BaseVoiceBioOutDTO {

    private static final long serialVersionUID = 1L;
    private boolean mDecision;

    public boolean isDecision() {
        return mDecision;
    }

    public void setDecision(boolean pDecision) {
        this.mDecision = pDecision;
    }
}
