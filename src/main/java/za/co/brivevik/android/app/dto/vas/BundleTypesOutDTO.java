package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Dto that contains information of buy bundle types
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BundleTypesOutDTO extends VSPOutDTO {

    private static final long serialVersionUID = 1L;
    /**
     * Jackson maps the is-getter and its setter to the key "creditCardPurchasesEnabled", not to
     * the field name. An absent key leaves false.
     */
    private boolean isCreditCardPurchasesEnabled;
    /**
     * Null when the response omits the pairs.
     */
    private KeyValuePairOutDTO[] keyValuePair;

    /**
     * @return the isCreditCardPurchasesEnabled
     */
    public boolean isCreditCardPurchasesEnabled() {
        return isCreditCardPurchasesEnabled;
    }

    /**
     * @param isCreditCardPurchasesEnabled
     *            the isCreditCardPurchasesEnabled to set
     */
    public void setCreditCardPurchasesEnabled( boolean isCreditCardPurchasesEnabled ) {
        this.isCreditCardPurchasesEnabled = isCreditCardPurchasesEnabled;
    }

    /**
     * @return the keyValuePair
     */
    public KeyValuePairOutDTO[] getKeyValuePair() {
        return keyValuePair;
    }

    /**
     * @param pKeyValuePair
     *            the keyValuePair to set
     */
    public void setKeyValuePair( KeyValuePairOutDTO[] pKeyValuePair ) {
        this.keyValuePair = pKeyValuePair;
    }

}
