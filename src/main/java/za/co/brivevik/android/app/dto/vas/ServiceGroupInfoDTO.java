package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds information about a specific group.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceGroupInfoDTO implements Serializable {

    /**
     * Changing this value stops earlier serialized groups from deserializing.
     */
    private static final long serialVersionUID = 99779402941580611L;

    /**
     * The group code.
     */
    private String mGroupCode;

    /**
     * The group name.
     */
    private String mGroupName;

    /**
     * The group sequence number.
     */
    private Integer mGroupSequence;

    /**
     * The group's summary.
     */
    private String mGroupSummary;

    /**
     * The group's description.
     */
    private String mGroupDescription;

    /**
     * The group's optin message.
     */
    private String mOptinMessage;

    /**
     * The group's optout message.
     */
    private String mOptoutMessage;

    /**
     * The group's terms link.
     */
    private String mTermsLink;

    /**
     * The group's information link.
     */
    private String mInfoLink;

    /**
     * List of services.
     */
    private ServiceInfoDTO[] services;

    /**
     * Constructor.
     */
    public ServiceGroupInfoDTO() {
    }

    /**
     * Constructor.
     * 
     * @param pGroupCode
     *            the group code for the service group.
     */
    public ServiceGroupInfoDTO( String pGroupCode ) {
        // Only the code is set. Every other field, including services, stays null.
        mGroupCode = pGroupCode;
    }

    /**
     * Creates a shallow copy; the services array is shared.
     */
    @Override
    public ServiceGroupInfoDTO clone() {
        // Built with new rather than super.clone(), so the class needs no Cloneable and no
        // CloneNotSupportedException can arise. Every field must be listed here. A field added to
        // the class and not copied reads null in clones.
        ServiceGroupInfoDTO pOut = new ServiceGroupInfoDTO();
        pOut.mGroupCode = this.mGroupCode;
        pOut.mGroupName = this.mGroupName;
        pOut.mGroupSummary = this.mGroupSummary;
        pOut.mGroupDescription = this.mGroupDescription;
        pOut.mOptinMessage = this.mOptinMessage;
        pOut.mOptoutMessage = this.mOptoutMessage;
        pOut.mTermsLink = this.mTermsLink;
        // Sequence is an Integer, so a missing value is copied as null. Sorting by it must allow
        // for null.
        pOut.mGroupSequence = this.mGroupSequence;
        pOut.mInfoLink = this.mInfoLink;
        // Changing a service element, or writing into the array, through the clone also changes
        // the original.
        pOut.services = this.services;
        return pOut;
    }

    /**
     * Gets the group code.
     * 
     * @return the group code
     */
    public String getGroupCode() {
        return mGroupCode;
    }

    /**
     * Sets the group code.
     * 
     * @param pGroupCode
     *            the group code
     */
    public void setGroupCode( String pGroupCode ) {
        this.mGroupCode = pGroupCode;
    }

    /**
     * Gets the group name.
     * 
     * @return the group name
     */
    public String getGroupName() {
        return mGroupName;
    }

    /**
     * Sets the group name.
     * 
     * @param pGroupName
     *            the group name
     */
    public void setGroupName( String pGroupName ) {
        this.mGroupName = pGroupName;
    }

    /**
     * Gets the group sequence number.
     * 
     * @return the group sequence number
     */
    public Integer getGroupSequence() {
        // Returns null, not 0, when the server omits the sequence. Unboxing it into an int then
        // throws NullPointerException.
        return mGroupSequence;
    }

    /**
     * Sets the group sequence number.
     * 
     * @param pGroupSequence
     *            the group sequence number
     */
    public void setGroupSequence( Integer pGroupSequence ) {
        this.mGroupSequence = pGroupSequence;
    }

    /**
     * Gets the service(s) that belongs to the group.
     * 
     * @return the service(s)
     */
    public ServiceInfoDTO[] getServices() {
        // Returns the stored array itself. Changes to its elements are seen by every holder,
        // clones included.
        return this.services;
    }

    /**
     * Set the service(s).
     */
    public void setServices( ServiceInfoDTO[] services ) {
        this.services = services;
    }

    /**
     * Gets the group summary.
     * 
     * @return the group summary
     */
    public String getGroupSummary() {
        return mGroupSummary;
    }

    /**
     * Sets the group summary.
     * 
     * @param pGroupSummary
     *            the group summary
     */
    public void setGroupSummary( String pGroupSummary ) {
        this.mGroupSummary = pGroupSummary;
    }

    /**
     * Gets the group description.
     * 
     * @return the group description
     */
    public String getGroupDescription() {
        return mGroupDescription;
    }

    /**
     * Sets the group description.
     * 
     * @param pGroupDescription
     *            the group description
     */
    public void setGroupDescription( String pGroupDescription ) {
        this.mGroupDescription = pGroupDescription;
    }

    /**
     * Gets the optin message.
     * 
     * @return the optin message
     */
    public String getOptinMessage() {
        return mOptinMessage;
    }

    /**
     * Sets the optin message.
     * 
     * @param pOptinMessage
     *            the optin message
     */
    public void setOptinMessage( String pOptinMessage ) {
        this.mOptinMessage = pOptinMessage;
    }

    /**
     * Gets the optout message.
     * 
     * @return the optout message
     */
    public String getOptoutMessage() {
        return mOptoutMessage;
    }

    /**
     * Sets the optout message.
     * 
     * @param pOptoutMessage
     *            the optout message
     */
    public void setOptoutMessage( String pOptoutMessage ) {
        this.mOptoutMessage = pOptoutMessage;
    }

    /**
     * Gets the terms link.
     * 
     * @return the terms link
     */
    public String getTermsLink() {
        return mTermsLink;
    }

    /**
     * Sets the terms link.
     * 
     * @param pTermsLink
     *            the terms link
     */
    public void setTermsLink( String pTermsLink ) {
        this.mTermsLink = pTermsLink;
    }

    /**
     * Gets the info link.
     * 
     * @return the info link
     */
    public String getInfoLink() {
        return mInfoLink;
    }

    /**
     * Sets the info link.
     * 
     * @param pInfoLink
     *            the info link
     */
    public void setInfoLink( final String pInfoLink ) {
        this.mInfoLink = pInfoLink;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing array and calls each
        // ServiceInfoDTO.toString. So each service shows as its name and cost, e.g. "Music -
        // R12.50".
        return "ServiceGroupInfoDTO [mGroupCode=" + mGroupCode + ", mGroupDescription=" + mGroupDescription + ", mGroupName=" + mGroupName
                + ", mGroupSequence=" + mGroupSequence + ", mGroupSummary=" + mGroupSummary + ", mInfoLink=" + mInfoLink + ", mOptinMessage="
                + mOptinMessage + ", mOptoutMessage=" + mOptoutMessage + ", mServices=" + Arrays.toString( services ) + ", mTermsLink="
                + mTermsLink + "]";
    }
}
