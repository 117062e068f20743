/*
 * Shared base for the voicebio response classes that adds status and description text. The fields
 * are private and m-prefixed, so the JSON keys status and description come from the accessor
 * names.
 */
package za.co.brivevik.android.app.dto.voicebio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseVoiceBioOutDTO extends VSPOutDTO implements Serializable {
    /**
     * The explicit Serializable makes this class part of Java serialization, and this fixed value
     * is its version stamp.
     */
    private static final long serialVersionUID = 1L;
    private String mStatus;
    private String mDescription;

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String pStatus) {
        mStatus = pStatus;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }
}
