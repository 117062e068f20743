/*
 * Carries a list of bundle type options as key-value pairs, filled through the setter and read
 * back through the getter.
 */
package za.co.brivevik.android.app.dto.bundles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BundleTypeOptionsOutDTO extends VSPOutDTO
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until set; the getter returns the same list reference the setter stored.
	 */
	private List<KeyValuePairOutDTO> bundleTypeOptions;

	/**
	 * @return the bundleTypeOptions
	 */
	public List<KeyValuePairOutDTO> getBundleTypeOptions()
	{
		return bundleTypeOptions;
	}

	/**
	 * @param bundleTypeOptions the bundleTypeOptions to set
	 */
	public void setBundleTypeOptions(List<KeyValuePairOutDTO> bundleTypeOptions)
	{
		this.bundleTypeOptions = bundleTypeOptions;
	}

}
