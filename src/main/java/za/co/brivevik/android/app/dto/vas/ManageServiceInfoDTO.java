package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * This is the data contained in the object returned from the service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManageServiceInfoDTO extends VSPOutDTO {

    /**
     * Changing this value stops previously serialized instances from deserializing, with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8676364983733249900L;

    /**
     * message parameter.
     */
    private String mMessage;

    /**
     * serial parameter.
     */
    private String mSerial;

    /**
     * status parameter.
     */
    private String mStatus;

    /**
     * gets the Serial parameter.
     * 
     * @return returns the serial parameter.
     */
    public String getSerial() {
        // Jackson reads the key "serial" through this accessor pair, not the prefixed field name.
        // The same holds for status and message.
        return mSerial;
    }

    /**
     * Sets the serial parameter.
     * 
     * @param pSerial
     *            the serial to set
     */
    public void setSerial( String pSerial ) {
        this.mSerial = pSerial;
    }

    /**
     * gets the Status parameter
     * 
     * @return returns the status parameter
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * Sets the Status parameter.
     * 
     * @param pStatus
     *            the status to set
     */
    public void setStatus( String pStatus ) {
        this.mStatus = pStatus;
    }

    /**
     * gets the message parameter.
     * 
     * @return returns the message paramter
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Sets the message parameter.
     * 
     * @param pMessage
     *            the message to set
     */
    public void setMessage( String pMessage ) {
        this.mMessage = pMessage;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Null fields print as the text null, so an empty response still yields the full bracketed
        // string.
        return "ManageServiceInfoDTO [mMessage=" + mMessage + ", mSerial=" + mSerial + ", mStatus=" + mStatus + "]";
    }
}
