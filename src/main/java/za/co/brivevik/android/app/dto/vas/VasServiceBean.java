package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A vas service object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VasServiceBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mServiceCode;

    private String mServiceGroupCode;

    private String mServiceName;

    /**
     * Cost is kept as received text, unlike the Double in ServiceInfoDTO. No rounding or
     * formatting is applied here.
     */
    private String mServiceCost;

    /**
     * Only the camel-case opt-in and opt-out keys bind here. Jackson matches keys by exact case,
     * so a key spelled "optinMessage" is dropped by ignoreUnknown.
     */
    private String mOptInMessage;

    private String mOptOutMessage;

    private String mTermsLink;

    /**
     * Gets the service code
     * 
     * @return the service code
     */
    public String getServiceCode() {
        // Jackson maps these accessors to keys without the m prefix, e.g. "serviceCode". The
        // prefixed field names play no part. Every field is null when its key is absent.
        return this.mServiceCode;
    }

    public void setServiceCode( String pServiceCode ) {
        this.mServiceCode = pServiceCode;
    }

    /**
     * Gets the service group code
     * 
     * @return the service group code
     */
    public String getServiceGroupCode() {
        return this.mServiceGroupCode;
    }

    /**
     * Set the service group code
     */
    public void setServiceGroupCode( String pServiceGroupCode ) {
        this.mServiceGroupCode = pServiceGroupCode;
    }

    /**
     * Gets the service name
     * 
     * @return the service name
     */
    public String getServiceName() {
        return this.mServiceName;
    }

    /**
     * Set the service name
     */
    public void setServiceName( String pServiceName ) {
        this.mServiceName = pServiceName;
    }

    /**
     * Gets the service cost
     * 
     * @return the service cost
     */
    public String getServiceCost() {
        return this.mServiceCost;
    }

    /**
     * Set the service cost
     */
    public void setServiceCost( String pServiceCost ) {
        this.mServiceCost = pServiceCost;
    }

    /**
     * Gets the optin message
     * 
     * @return the optin message
     */
    public String getOptInMessage() {
        return this.mOptInMessage;
    }

    /**
     * Set the optin message
     */
    public void setOptInMessage( String pOptInMessage ) {
        this.mOptInMessage = pOptInMessage;
    }

    /**
     * Gets the opout message
     * 
     * @return the optout message
     */
    public String getOptOutMessage() {
        return this.mOptOutMessage;
    }

    /**
     * Set the optout message
     */
    public void setOptOutMessage( String pOptOutMessage ) {
        this.mOptOutMessage = pOptOutMessage;
    }

    /**
     * Gets the terms link
     * 
     * @return the terms link
     */
    public String getTermsLink() {
        return this.mTermsLink;
    }

    /**
     * Set the terms link
     */
    public void setTermsLink( String pTermsLink ) {
        this.mTermsLink = pTermsLink;
    }
}
