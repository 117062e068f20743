/*
 * Adds a session identifier string to the base status fields, read from the JSON key sessionID
 * that getSessionID and setSessionID produce.
 */
package za.co.brivevik.android.app.dto.voicebio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VoiceBioSessionOutDTO extends BaseVoiceBioOutDTO {
    private static final long serialVersionUID = 1L;
    private String mSessionID;

    public String getSessionID() {
        return mSessionID;
    }

    public void setSessionID(String pSessionID) {
        mSessionID = pSessionID;
    }
}
