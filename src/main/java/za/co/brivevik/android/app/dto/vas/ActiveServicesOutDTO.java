package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Dto that contains information pertaining VAS services.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveServicesOutDTO extends VSPOutDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive counts read 0 when the key is absent. Nothing here ties them to the lengths of the
     * arrays below.
     */
    private int numberOfActiveServices;

    private int numberOfAvailableServices;

    /**
     * The available services arrive as one bean, unlike the active and pending services, which are
     * arrays. That bean holds its own group fields and service array.
     */
    private ActiveServicesBean availableServices;

    /**
     * These arrays stay null, not empty, when the response omits them, so check before iterating.
     */
    private ServiceInfoDTO[] activeServices;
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
     * Gets the number of active services
     * 
     * @return the active service count
     */
    public int getNumberOfActiveServices() {
        return this.numberOfActiveServices;
    }

    /**
     * Set the number of active services
     */
    public void setNumberOfActiveServices( int pNumberOfActiveServices ) {
        this.numberOfActiveServices = pNumberOfActiveServices;
    }

    /**
     * Gets the number of available services
     * 
     * @return the available services count
     */
    public int getNumberOfAvailableServices() {
        return this.numberOfAvailableServices;
    }

    /**
     * Set the number of available services
     */
    public void setNumberOfAvailableServices( int pNumberOfAvailableServices ) {
        this.numberOfAvailableServices = pNumberOfAvailableServices;
    }

    /**
     * Gets the available services
     * 
     * @return the available services object
     */
    public ActiveServicesBean getAvailableServices() {
        return this.availableServices;
    }

    /**
     * Set the available services object
     */
    public void setAvailableServices( ActiveServicesBean pAvailableServices ) {
        this.availableServices = pAvailableServices;
    }

    /**
     * Gets the active services
     * 
     * @return the active services object
     */
    public ServiceInfoDTO[] getActiveServices() {
        return this.activeServices;
    }

    /**
     * Set the active services object
     */
    public void setActiveServices( ServiceInfoDTO[] pActiveServices ) {
        this.activeServices = pActiveServices;
    }
}
