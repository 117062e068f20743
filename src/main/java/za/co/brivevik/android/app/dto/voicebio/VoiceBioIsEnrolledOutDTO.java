/*
 * Adds enrolment details to the base status fields. Only the enrolled flag is a boolean; the other
 * three are kept as text exactly as received.
 */
package za.co.brivevik.android.app.dto.voicebio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VoiceBioIsEnrolledOutDTO extends BaseVoiceBioOutDTO {
    private static final long serialVersionUID = 1L;
    /**
     * Jackson drops the is prefix from isIsEnrolled and the set prefix from setIsEnrolled, so both
     * map to the JSON key isEnrolled. A missing key leaves false.
     */
    private boolean mIsEnrolled;
    private String mMsisdn;
    /**
     * A String rather than a boolean, so any value sent, not only true or false, is stored
     * unchanged.
     */
    private String mIdentityVerified;
    private String mOptedOut;

    public boolean isIsEnrolled() {
        return mIsEnrolled;
    }

    public void setIsEnrolled(boolean pIsEnrolled) {
        mIsEnrolled = pIsEnrolled;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public void setMsisdn(String pMsisdn) {
        mMsisdn = pMsisdn;
    }

    public String getIdentityVerified() {
        return mIdentityVerified;
    }

    public void setIdentityVerified(String pIdentityVerified) {
        mIdentityVerified = pIdentityVerified;
    }

    public String getOptedOut() {
        return mOptedOut;
    }

    public void setOptedOut(String pOptedOut) {
        mOptedOut = pOptedOut;
    }
}
