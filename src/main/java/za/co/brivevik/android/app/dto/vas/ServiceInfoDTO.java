package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Holds information about a specific service. The field meanings are depicted below;
 * <ul>
 * <li>mServiceCode Identifier.
 * <li>mServiceGroupCode Identifier.
 * <li>mServiceName The name of the service.
 * <li>mServiceDescription The description of the service.
 * <li>mServiceSequence The service sequence.
 * <li>mServiceCost The service cost.
 * <li>mServiceActivationCost The service activation cost.
 * <li>mMandatoryService Mandatory service.
 * <li>mServiceOriginator The service originator.
 * <li>mBundleService Is bundle service.
 * <li>mActivationDate The service activation date.
 * <li>mDeActivationDate The service deactivation date.
 * <li>mOptInMessage The optin message.
 * <li>mOptOutMessage The optout message.
 * <li>mTermsLink The terms link.
 * <li>mServiceActivate Is Activated.
 * <li>mServiceDeactivate Is Deactivated.
 * <li>mServiceCostBean A service cost bean.
 * </ul>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceInfoDTO implements Serializable {

    /**
     * Changing this value stops earlier serialized services from deserializing.
     */
    private static final long serialVersionUID = -8019615717332509926L;

    /**
     * The identifier.
     */
    private String mServiceCode;

    /**
     * The group identifier.
     */
    private String mServiceGroupCode;

    /**
     * The service name.
     */
    private String mServiceName;

    /**
     * The service description.
     */
    private String mServiceDescription;

    /**
     * The service sequence.
     */
    private Integer mServiceSequence;

    /**
     * The service cost.
     */
    private Double mServiceCost;

    /**
     * The service activation cost.
     */
    private Double mServiceActivationCost;

    /**
     * Mandatory Service.
     */
    private Boolean mMandatoryService;

    /**
     * The service originator.
     */
    private String mServiceOriginator;

    /**
     * Is bundle service.
     */
    private Boolean mBundleService;

    /**
     * The service activation date.
     */
    private Date mActivationDate;

    /**
     * The service de-activation date.
     */
    private Date mDeActivationDate;

    /**
     * The optin message.
     */
    private String mOptInMessage;

    /**
     * The optout message.
     */
    private String mOptOutMessage;

    /**
     * The terms link.
     */
    private String mTermsLink;

    /**
     * Boolean field to flag VAS is active.
     */
    private Boolean mServiceActivate;

    /**
     * Boolean field to flag VAS is deactivated.
     */
    private Boolean mServiceDeactivate;

    /**
     * IS Active boolean to flag VAS is active.
     */
    private Boolean mIsActive;

    /**
     * A Service Cost Bean.
     */
    private ServiceCostBean mServiceCostBean;

    /**
     * The optinmessage.
     */
    private String mOptinMessage;

    /**
     * The optoutmessage.
     */
    private String mOptoutMessage;

    /**
     * This is the only field with a default, so getActive() reads false, not null, when the key is
     * absent. getIsActive() and the other Boolean flags read null in that case.
     */
    private Boolean mActive = false;

    /**
     * Constructor.
     */
    public ServiceInfoDTO() {
    }

    /**
     * Constructor.
     * 
     * @param pServiceCode
     *            the service code for the service.
     */
    public ServiceInfoDTO( String pServiceCode ) {
        // Only the code is set. The other fields stay null, except mActive, which starts false.
        mServiceCode = pServiceCode;
    }

    /**
     * Gets the service description.
     * 
     * @return the service description
     */
    public String getServiceDescription() {
        return mServiceDescription;
    }

    /**
     * Sets the service description.
     * 
     * @param serviceDescription
     *            the service description
     */
    public void setServiceDescription( String serviceDescription ) {
        this.mServiceDescription = serviceDescription;
    }

    /**
     * Check if field is active.
     * 
     * @return boolean if active.
     */
    public Boolean getIsActive() {
        // Backed by a different field from getActive(). Jackson maps this pair to "isActive" and
        // the other to "active", so the two flags can disagree.
        return mIsActive;
    }

    /**
     * Sets whether the user has a active service.
     * 
     * @param pIsActive
     *            is the active
     */
    public void setIsActive( Boolean pIsActive ) {
        this.mIsActive = pIsActive;
    }

    /**
     * Gets the service code.
     * 
     * @return the service code
     */
    public String getServiceCode() {
        return mServiceCode;
    }

    /**
     * Sets the service code.
     * 
     * @param pServiceCode
     *            the service code
     */
    public void setServiceCode( String pServiceCode ) {
        this.mServiceCode = pServiceCode;
    }

    /**
     * Gets the service group code.
     * 
     * @return the service group code
     */
    public String getServiceGroupCode() {
        return mServiceGroupCode;
    }

    /**
     * Sets the service group code.
     * 
     * @param pServiceGroupCode
     *            the service group code
     */
    public void setServiceGroupCode( String pServiceGroupCode ) {
        this.mServiceGroupCode = pServiceGroupCode;
    }

    /**
     * Check whether the service is mandatory.
     * 
     * @return true, otherwise false
     */
    public Boolean isMandatoryService() {
        // Returns a Boolean that is null when absent. Using it directly in an if or with ! unboxes
        // it and throws NullPointerException. The same applies to isBundleService() and the
        // activate and deactivate flags.
        return mMandatoryService;
    }

    /**
     * Sets whether the service is mandatory.
     * 
     * @param pMandatoryService
     *            true if the service is mandatory
     */
    public void setMandatoryService( Boolean pMandatoryService ) {
        this.mMandatoryService = pMandatoryService;
    }

    /**
     * Gets the service originator.
     * 
     * @return the service originator
     */
    public String getServiceOriginator() {
        return mServiceOriginator;
    }

    /**
     * Sets the service originator.
     * 
     * @param pServiceOriginator
     *            the service originator
     */
    public void setServiceOriginator( String pServiceOriginator ) {
        this.mServiceOriginator = pServiceOriginator;
    }

    /**
     * Checks whether the service is bundle.
     * 
     * @return true, otherwise false
     */
    public Boolean isBundleService() {
        return mBundleService;
    }

    /**
     * Sets whether the service is a bundle service.
     * 
     * @param pBundleService
     *            true if the service is a bundle service
     */
    public void setBundleService( Boolean pBundleService ) {
        this.mBundleService = pBundleService;
    }

    /**
     * Gets the activation date.
     * 
     * @return the activation date
     */
    public Date getActivationDate() {
        // With Jackson's defaults a numeric value here is read as epoch milliseconds. Null when
        // absent.
        return mActivationDate;
    }

    /**
     * Sets the activation date.
     * 
     * @param pActivationDate
     *            the activation date
     */
    public void setActivationDate( Date pActivationDate ) {
        this.mActivationDate = pActivationDate;
    }

    /**
     * Gets the DeActivation date.
     * 
     * @return the DeActivation date
     */
    public Date getDeActivationDate() {
        return mDeActivationDate;
    }

    /**
     * Sets the DeActivation date.
     * 
     * @param pDeActivationDate
     *            the DeActivation date
     */
    public void setDeActivationDate( Date pDeActivationDate ) {
        this.mDeActivationDate = pDeActivationDate;
    }

    /**
     * Gets the service cost.
     * 
     * @return the service cost
     */
    public Double getServiceCost() {
        // Null when absent. toString treats null and 0 alike and falls back to the activation
        // cost.
        return mServiceCost;
    }

    /**
     * Sets the service cost.
     * 
     * @param pServiceCost
     *            the service cost
     */
    public void setServiceCost( Double pServiceCost ) {
        this.mServiceCost = pServiceCost;
    }

    /**
     * Gets the service activation cost
     * 
     * @return the activation cost
     */
    public Double getServiceActivationCost() {
        return mServiceActivationCost;
    }

    /**
     * Sets the service activation cost
     * 
     * @param pServiceActivationCost
     *            the activation cost
     */
    public void setServiceActivationCost( Double pServiceActivationCost ) {
        this.mServiceActivationCost = pServiceActivationCost;
    }

    /**
     * Gets the service sequence.
     * 
     * @return the service sequence
     */
    public Integer getServiceSequence() {
        return mServiceSequence;
    }

    /**
     * Sets the service sequence.
     * 
     * @param pServiceSequence
     *            the service sequence
     */
    public void setServiceSequence( Integer pServiceSequence ) {
        this.mServiceSequence = pServiceSequence;
    }

    /**
     * Gets the service name.
     * 
     * @return the service name
     */
    public String getServiceName() {
        return mServiceName;
    }

    /**
     * Sets the service name.
     * 
     * @param pServiceName
     *            the service name
     */
    public void setServiceName( String pServiceName ) {
        this.mServiceName = pServiceName;
    }

    /**
     * Get the service activate boolean field.
     * 
     * @return true if service is active
     */
    public Boolean getServiceActivate() {
        return mServiceActivate;
    }

    /**
     * Sets the booelan field of whether the service is already activated..
     * 
     * @param pServiceControl
     *            if the service is activated.
     */
    public void setServiceActivate( Boolean pServiceControl ) {
        this.mServiceActivate = pServiceControl;
    }

    /**
     * Get the service deactivate boolean field.
     * 
     * @return true if service is deactivated
     */
    public Boolean getServiceDeactivate() {
        return mServiceDeactivate;
    }

    /**
     * Sets the boolean field of whether the service is already deactivated.
     * 
     * @param pServiceControl
     *            the service deativated.
     */
    public void setServiceDeactivate( Boolean pServiceControl ) {
        this.mServiceDeactivate = pServiceControl;
    }

    /**
     * Gets the optin message.
     * 
     * @return the optin message
     */
    public String getOptInMessage() {
        // Separate from getOptinMessage(). Jackson maps this pair to "optInMessage" and the other
        // to "optinMessage". Only the one whose key the response uses is filled, and the other
        // stays null.
        return mOptInMessage;
    }

    /**
     * Sets the optin message.
     * 
     * @param pOptinMessage
     *            the optin message
     */
    public void setOptInMessage( String pOptinMessage ) {
        this.mOptInMessage = pOptinMessage;
    }

    /**
     * Gets the optout message.
     * 
     * @return the optout message
     */
    public String getOptOutMessage() {
        return mOptOutMessage;
    }

    /**
     * Sets the optout message.
     * 
     * @param pOptoutMessage
     *            the optout message
     */
    public void setOptOutMessage( String pOptoutMessage ) {
        this.mOptOutMessage = pOptoutMessage;
    }

    /**
     * Gets the terms and condtions link.
     * 
     * @return the terms and cond link
     */
    public String getTermsLink() {
        return mTermsLink;
    }

    /**
     * Sets the terms and condtions link.
     * 
     * @param pTermsLink
     *            the terms and cond link
     */
    public void setTermsLink( String pTermsLink ) {
        this.mTermsLink = pTermsLink;
    }

    /**
     * Returns the name and cost of the service 
     */
    @Override
    public String toString() {
        // The null check must come first, because comparing a null Double with 0 unboxes it and
        // throws. The service cost wins. The activation cost is shown only when the service cost
        // is null or zero.
        if ( ( mServiceCost != null ) && ( mServiceCost != 0 ) ) {
            // Example: name "Music" with cost 12.5 gives "Music - R12.50".
            return mServiceName + " - R" + round( mServiceCost );
        } else if ( ( mServiceActivationCost != null ) && ( mServiceActivationCost != 0 ) ) {
            return mServiceName + " - R" + round( mServiceActivationCost );
        }

        // With no nonzero cost only the name is returned, with no price suffix.
        return mServiceName;
    }

    /**
     * Rounds double to 2dp 
     * 
     * @param pAmount
     * @return string rounded amount
     */
    public String round( double pAmount ) {
        // new BigDecimal(double) keeps the exact binary value. So 2.675 gives "2.67", not "2.68",
        // while 12.5 gives "12.50".
        BigDecimal vDisplayDouble = new BigDecimal( pAmount );
        // Scale 2 always gives two decimals, and toString never switches to exponent notation at
        // this scale. For example 3 prints as "3.00" and 1500 as "1500.00".
        return vDisplayDouble.setScale( 2, RoundingMode.HALF_UP ).toString();
    }

    /**
     * @return the active
     */
    public Boolean getActive() {
        return mActive;
    }

    /**
     * @param pActive
     *            the active to set
     */
    public void setActive( Boolean pActive ) {
        this.mActive = pActive;
    }

    /**
     * Gets the optinmessage.
     * 
     * @return the optinmessage
     */
    public String getOptinMessage() {
        // Read from the key "optinMessage". See getOptInMessage() for the camel-case twin.
        return mOptinMessage;
    }

    /**
     * Sets the optinmessage.
     * 
     * @param pOptinMessage
     *            the optin message to set
     */
    public void setOptinMessage( String pOptinMessage ) {
        this.mOptinMessage = pOptinMessage;
    }

    /**
     * Gets the optoutmessage.
     * 
     * @return the optoutmessage.
     */
    public String getOptoutMessage() {
        return mOptoutMessage;
    }

    /**
     * Set the optout message.
     * 
     * @param pOptoutMessage
     *            the optoutmessage to set
     */
    public void setOptoutMessage( String pOptoutMessage ) {
        this.mOptoutMessage = pOptoutMessage;
    }

    /**
     * Gets the service cost bean.
     * 
     * @return the service cost bean
     */
    public ServiceCostBean getServiceCostBean() {
        return mServiceCostBean;
    }

    /**
     * Set the service bean.
     * 
     * @param pServiceCostBean
     *            the service cost bean
     */
    public void setServiceCostBean( ServiceCostBean pServiceCostBean ) {
        this.mServiceCostBean = pServiceCostBean;
    }
}
