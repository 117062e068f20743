package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Dto that contains information pertaining VAS services.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VasServicesListOutDTO extends VSPOutDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Each entry is built as a KeyValuePairOutDTO. The list is null, not empty, when the response
     * omits it.
     */
    private List<KeyValuePairOutDTO> vasServiceList;

    /**
     * @return the vasServiceList
     */
    public List<KeyValuePairOutDTO> getVasServiceList() {
        return this.vasServiceList;
    }

    /**
     * @param vasServiceList
     *            the vasServiceList to set
     */
    public void setVasServiceList( List<KeyValuePairOutDTO> vasServiceList ) {
        this.vasServiceList = vasServiceList;
    }

}
