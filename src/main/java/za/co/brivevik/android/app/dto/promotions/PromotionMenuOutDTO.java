/*
 * Holds a promotion menu response read by Jackson: four strings for opt display and status, an
 * image URL and a promo message, plus a list of key-value menu entries. Unknown JSON properties
 * are ignored. Each accessor only stores or returns its field, with no checks, so any value may be
 * null.
 */
package za.co.brivevik.android.app.dto.promotions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Response DTO for Menu
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PromotionMenuOutDTO extends VSPOutDTO {

    private static final long serialVersionUID = 1L;

    /**
     * These fields are lower camel case, unlike the capitalised OptDisplay and OptStatus in the
     * other promotion types; Jackson names properties from the accessors, so both read the same
     * keys.
     */
    private String optDisplay;
    private String optStatus;
    private String imageUrl;
    private String promoMessage;
    private List<KeyValuePairOutDTO> promoMenu;

    public String getOptDisplay() {
        return optDisplay;
    }

    public void setOptDisplay(String pOptDisplay) {
        this.optDisplay = pOptDisplay;
    }

    public String getOptStatus() {
        return optStatus;
    }

    public void setOptStatus(String pOptStatus) {
        this.optStatus = pOptStatus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String pImageUrl) {
        this.imageUrl = pImageUrl;
    }

    public String getPromoMessage() {
        return promoMessage;
    }

    public void setPromoMessage(String pPromoMessage) {
        this.promoMessage = pPromoMessage;
    }

    public List<KeyValuePairOutDTO> getPromoMenu() {
        return promoMenu;
    }

    public void setPromoMenu(List<KeyValuePairOutDTO> pPromoMenu) {
        this.promoMenu = pPromoMenu;
    }

}
