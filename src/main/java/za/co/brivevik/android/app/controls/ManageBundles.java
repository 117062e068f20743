package za.co.brivevik.android.app.controls;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundlesOutDTO;

/**
 * Holds the active bundles result and the bundle options. Both stay null until set and are stored
 * exactly as given.
 */
public class ManageBundles {
	
	private KeyValuePairOutDTO mBundleOptions;
	private BundlesOutDTO mActiveBundlesOutDTO = null;
	
	/**
	 * Set the activeBundles output DTO
	 * @param vBundlesOutDTO bundlesOutDTO
	 */
	public void setActiveBundlesOutDTO(BundlesOutDTO vBundlesOutDTO) {
		this.mActiveBundlesOutDTO = vBundlesOutDTO;
	}
	
	/**
	 * Get the activeBundles output DTO
	 * @return activeBundlesOutDTO
	 */
	public BundlesOutDTO getActiveBundlesOutDTO() {
		return mActiveBundlesOutDTO;
	}
	
	/**
	 * Set the bundle options
	 * @param vBundleOptions
	 */
	public void setBundleOptions(KeyValuePairOutDTO vBundleOptions){
		this.mBundleOptions = vBundleOptions;
	}
	
	/**
	 * Get the bundle options
	 * @return
	 */
	public KeyValuePairOutDTO getBundleOptions(){
		return mBundleOptions;
	}

}
