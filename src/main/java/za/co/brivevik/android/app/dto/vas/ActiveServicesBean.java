package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * This object is part of the active service list object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveServicesBean extends VSPOutDTO {

    private static final long serialVersionUID = 1L;

    private String groupCode;

    private String groupName;

    /**
     * Typed as Object, so Jackson fills it with whatever plain structure arrives (map, list,
     * string or number). Callers must check the type before casting.
     */
    private Object services;

    /**
     * Read and written through the serviceInfoDTOs accessors. It stays null, not empty, when the
     * key is absent.
     */
    private ServiceInfoDTO[] mServiceInfoDTOs;

    /**
     * @return the serviceInfoDTOs
     */
    public ServiceInfoDTO[] getServiceInfoDTOs() {
        return mServiceInfoDTOs;
    }

    /**
     * @param pServiceInfoDTOs
     *            the serviceInfoDTOs to set
     */
    public void setServiceInfoDTOs( ServiceInfoDTO[] pServiceInfoDTOs ) {
        this.mServiceInfoDTOs = pServiceInfoDTOs;
    }

    /**
     * Gets the group code
     * 
     * @return the group code
     */
    public String getGroupCode() {
        return this.groupCode;
    }

    public void setGroupCode( String pGroupCode ) {
        this.groupCode = pGroupCode;
    }

    /**
     * Gets the group name
     * 
     * @return the group name
     */
    public String getGroupName() {
        return this.groupName;
    }

    /**
     * Set the group name
     */
    public void setGroupName( String pGroupName ) {
        this.groupName = pGroupName;
    }

    /**
     * Gets the services
     * 
     * @return the services object
     */
    public Object getServices() {
        return this.services;
    }

    /**
     * Set the services
     */
    public void setServices( Object pServices ) {
        this.services = pServices;
    }
}
