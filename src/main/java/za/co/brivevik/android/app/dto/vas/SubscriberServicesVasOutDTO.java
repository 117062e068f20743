package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Holds information about subscriber's VAS services.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriberServicesVasOutDTO extends VSPOutDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Number of services.
     */
    private int numberOfServices;

    /**
     * Primitive, so an absent key reads 0.
     */
    private int mNumberOfPendingServices;

    /**
     * List of services.
     */
    private ServiceInfoDTO[] services;

    /**
     * The Active services.
     */
    private ServiceGroupInfoDTO[] activeServices;

    /**
     * The Available services.
     */
    private ServiceGroupInfoDTO[] availableServices;

    /**
     * The pending services.
     */
    private ServiceInfoDTO[] pendingServices;

    /**
     * Gets the pending services(s)
     * 
     * @return the pending services(s)
     */
    public ServiceInfoDTO[] getPendingServices() {
        return pendingServices;
    }

    /**
     * Set the pending services(s)
     */
    public void setPendingServices( ServiceInfoDTO[] pPendingServices ) {
        pendingServices = pPendingServices;
    }

    /**
     * Gets the available services.
     * 
     * @return the available services.
     */
    public ServiceGroupInfoDTO[] getAvailableServices() {
        return availableServices;
    }

    /**
     * Sets the available services.
     * 
     * @param availableServices
     *            the available services.
     */
    public void setAvailableServices( ServiceGroupInfoDTO[] availableServices ) {
        this.availableServices = availableServices;
    }

    /**
     * Gets the active services.
     * 
     * @return the active services
     */
    public ServiceGroupInfoDTO[] getActiveServices() {
        // Active and available services come grouped as ServiceGroupInfoDTO. The services and
        // pendingServices arrays are flat ServiceInfoDTO lists.
        return activeServices;
    }

    /**
     * Sets the active services.
     * 
     * @param activeServices
     *            the active services
     */
    public void setActiveServices( ServiceGroupInfoDTO[] activeServices ) {
        this.activeServices = activeServices;
    }

    /**
     * Gets the number of services
     * 
     * @return the number of services
     */
    public int getNumberOfServices() {
        // Sent by the server and not recomputed from any array here. It reads 0 when absent.
        return numberOfServices;
    }

    /**
     * Sets the number of services
     * 
     * @param pNumberOfServices
     *            the number of services
     */
    public void setNumberOfServices( int pNumberOfServices ) {
        this.numberOfServices = pNumberOfServices;
    }

    /**
     * Gets the service(s)
     * 
     * @return the service(s)
     */
    public ServiceInfoDTO[] getServices() {
        return this.services;
    }

    /**
     * Set the service(s)
     */
    public void setServices( ServiceInfoDTO[] pServices ) {
        this.services = pServices;
    }

    /**
     * Pins the JSON key to "mNumberOfPendingServices", with the prefix. Without it Jackson would
     * use "numberOfPendingServices" from the accessor name, and the count would stay 0.
     */
    @JsonProperty("mNumberOfPendingServices")
    public int getNumberOfPendingServices() {
        return mNumberOfPendingServices;
    }

    /**
     * Must carry the same name as the getter so reading and writing use one key.
     */
    @JsonProperty("mNumberOfPendingServices")
    public void setNumberOfPendingServices( final int pNumberOfPendingServices ) {
        mNumberOfPendingServices = pNumberOfPendingServices;
    }
}
