/*
 * Holds a bundles response together with a string key in public fields.
 */
package za.co.brivevik.android.app.controls;

import za.co.brivevik.android.app.dto.bundles.BundlesOutDTO;

public class ActiveBundles {
	public BundlesOutDTO mBundlesOutDTO;
	public String mKey;
}
