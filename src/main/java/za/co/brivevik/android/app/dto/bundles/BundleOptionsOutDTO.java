package za.co.brivevik.android.app.dto.bundles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Unknown JSON properties are ignored. The two airtime limits default to 0 when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BundleOptionsOutDTO extends VSPOutDTO
{

	private static final long serialVersionUID = 1L;
	
	private List<KeyValuePairOutDTO> bundleOptions;
	/**
	 * Nothing here checks that the minimum is no greater than airtimeMaxAmount, so callers must
	 * not rely on that ordering.
	 */
	private int airtimeMinAmount;
	/**
	 * Defaults to false when the response leaves it out.
	 */
	private boolean subscriberRegistered;
	private int airtimeMaxAmount;

	/**
	 * @return the bundleOptions
	 */
	public List<KeyValuePairOutDTO> getBundleOptions()
	{
		return bundleOptions;
	}

	/**
	 * @param bundleOptions the bundleOptions to set
	 */
	public void setBundleOptions(List<KeyValuePairOutDTO> bundleOptions)
	{
		this.bundleOptions = bundleOptions;
	}

	/**
	 * @return the airtimeMinAmount
	 */
	public int getAirtimeMinAmount()
	{
		return airtimeMinAmount;
	}

	/**
	 * @param airtimeMinAmount the airtimeMinAmount to set
	 */
	public void setAirtimeMinAmount(int airtimeMinAmount)
	{
		this.airtimeMinAmount = airtimeMinAmount;
	}

	/**
	 * @return the airtimeMaxAmount
	 */
	public int getAirtimeMaxAmount()
	{
		return airtimeMaxAmount;
	}

	/**
	 * @param airtimeMaxAmount the airtimeMaxAmount to set
	 */
	public void setAirtimeMaxAmount(int airtimeMaxAmount)
	{
		this.airtimeMaxAmount = airtimeMaxAmount;
	}

    /**
     * @return the subscriberRegistered
     */
    public boolean isSubscriberRegistered()
    {
        return subscriberRegistered;
    }

    /**
     * @param pSubscriberRegistered the subscriberRegistered to set
     */
    public void setSubscriberRegistered(
        boolean pSubscriberRegistered)
    {
        subscriberRegistered = pSubscriberRegistered;
    }

}
