package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Holds a list of active and available VAS groupings and their associated services.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VasServicesGroupOutDTO extends VSPOutDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Typed lists, so Jackson builds VasServiceBean elements rather than maps. Each list is null,
     * not empty, when its key is absent.
     */
    private List<VasServiceBean> activeServices;

    private List<VasServiceBean> availableServices;

    /**
     * @return the availableServices
     */
    public List<VasServiceBean> getAvailableServices() {
        return this.availableServices;
    }

    /**
     * @param pAvailableServices
     *            the availableServices to set
     */
    public void setAvailableServices( List<VasServiceBean> pAvailableServices ) {
        this.availableServices = pAvailableServices;
    }

    /**
     * @return the activeServices
     */
    public List<VasServiceBean> getActiveServices() {
        return this.activeServices;
    }

    /**
     * @param pActiveServices
     *            the activeServices to set
     */
    public void setActiveServices( List<VasServiceBean> pActiveServices ) {
        this.activeServices = pActiveServices;
    }
}
