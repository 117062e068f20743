/*
 * Carries the offered bundles as BundleBean entries, together with the pending bundles as plain
 * strings.
 */
package za.co.brivevik.android.app.dto.bundles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BundlesOutDTO extends VSPOutDTO
{
	private static final long serialVersionUID = 1L;
	
    /**
     * Each BundleBean shows as its service name, with an R amount added when its service cost is
     * nonzero; for example, a cost of 12.5 displays as Name - R12.50.
     */
    private List<BundleBean> bundles;
    /**
     * Both lists stay null until set, and each setter stores the reference it is given.
     */
    private List<String> pendingBundles;

    /**
     * @return the bundles
     */
    public List<BundleBean> getBundles()
    {
        return bundles;
    }

    /**
     * @param bundles the bundles to set
     */
    public void setBundles(
        List<BundleBean> bundles)
    {
        this.bundles = bundles;
    }

    /**
     * @return the pendingBundles
     */
    public List<String> getPendingBundles()
    {
        return pendingBundles;
    }

    /**
     * @param pendingBundles the pendingBundles to set
     */
    public void setPendingBundles(
        List<String> pendingBundles)
    {
        this.pendingBundles = pendingBundles;
    }

    
    
}
