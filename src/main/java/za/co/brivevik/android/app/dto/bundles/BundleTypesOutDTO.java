/*
 * Carries bundle options as a key-value array plus a flag for whether credit card purchases are
 * enabled, each read and written through bean accessors.
 */
package za.co.brivevik.android.app.dto.bundles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BundleTypesOutDTO extends VSPOutDTO
{
	private static final long serialVersionUID = 1L;
	/**
	 * Reachable only through getKeyValuePair and setKeyValuePair, so Jackson binds the JSON
	 * property keyValuePair to this field, not bundleOptions.
	 */
	private KeyValuePairOutDTO[ ] bundleOptions;
	private boolean isCreditCardPurchasesEnabled;

	public boolean isCreditCardPurchasesEnabled()
	{
		return isCreditCardPurchasesEnabled;
	}

	/**
	 * Jackson drops the is prefix from the getter, so this flag binds to the JSON property
	 * creditCardPurchasesEnabled.
	 */
	public void setCreditCardPurchasesEnabled(boolean isCreditCardPurchasesEnabled)
	{
		this.isCreditCardPurchasesEnabled = isCreditCardPurchasesEnabled;
	}

	
	/**
     * @return the keyValuePair
     */
    public KeyValuePairOutDTO[] getKeyValuePair()
    {
        return bundleOptions;
    }

    /**
     * @param pKeyValuePair the keyValuePair to set
     */
    public void setKeyValuePair(
        KeyValuePairOutDTO[] pKeyValuePair)
    {
        bundleOptions = pKeyValuePair;
    }
}
