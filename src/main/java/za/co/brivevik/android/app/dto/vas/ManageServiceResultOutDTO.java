/*
 * Carries the result of a service-management call as Jackson-bound fields: a service count, two
 * untyped lists and an array of ManageServiceInfoDTO entries, with unknown JSON properties
 * skipped. The count is stored on its own, and nothing here keeps it in step with the list or
 * array lengths.
 */
package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Dto that contains information pertaining VAS services.
 */
@SuppressWarnings( "rawtypes" )
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManageServiceResultOutDTO extends VSPOutDTO {

    private static final long serialVersionUID = 1L;

    private int numberOfServices;

    /**
     * A raw List, so Jackson fills it with generic values such as maps for JSON objects rather
     * than typed DTOs, and callers must cast.
     */
    private List activeServices;

    private List availableServices;

    private ManageServiceInfoDTO[] manageServiceInfo;

    /**
     * @return the manageServiceInfo
     */
    public ManageServiceInfoDTO[] getManageServiceInfo() {
        return manageServiceInfo;
    }

    /**
     * @param manageServiceInfo
     *            the manageServiceInfo to set
     */
    public void setManageServiceInfo( ManageServiceInfoDTO[] manageServiceInfo ) {
        // Keeps the caller's array reference, so later changes to that array show through the
        // getter.
        this.manageServiceInfo = manageServiceInfo;
    }

    public int getNumberOfServices() {
        return this.numberOfServices;
    }

    public void setNumberOfServices( int pNumberOfServices ) {
        this.numberOfServices = pNumberOfServices;
    }

    public List getActiveServices() {
        return this.activeServices;
    }

    public void setActiveServices( List pActiveServices ) {
        this.activeServices = pActiveServices;
    }

    public List getAvailableServices() {
        return this.availableServices;
    }

    public void setAvailableServices( List pAvailableServices ) {
        this.availableServices = pAvailableServices;
    }
}
